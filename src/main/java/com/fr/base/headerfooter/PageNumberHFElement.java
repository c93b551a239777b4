package com.fr.base.headerfooter;

/**
 * A header/footer element standing for the number of the current page.
 */
public class PageNumberHFElement extends TextHFElement {

    /**
     * No own state; the class itself marks the page number.
     */
    public PageNumberHFElement() {
    }
}
