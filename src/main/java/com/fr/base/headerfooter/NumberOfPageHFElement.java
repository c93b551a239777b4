package com.fr.base.headerfooter;

/**
 * A header/footer element standing for the total number of pages.
 */
public class NumberOfPageHFElement extends TextHFElement {

    /**
     * No own state; the class itself marks the page total.
     */
    public NumberOfPageHFElement() {
    }
}
