package com.fr.page;

/**
 * 把一页画出来.
 */
public interface PagePainterProvider {

    /**
     * Draws the page onto the target the painter was created for.
     */
    void convert();
}
