package com.fr.stable.fun;

/**
 * Content written into the placeholder of the report page.
 */
public interface StylePlaceHolder {

    /**
     * @return the content to write
     */
    String placeHolderContent();
}
