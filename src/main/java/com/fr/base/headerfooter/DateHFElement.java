package com.fr.base.headerfooter;

/**
 * A header/footer element standing for the current date.
 */
public class DateHFElement extends TextHFElement {

    /**
     * Keeps the TextHFElement defaults: empty text and the default font.
     */
    public DateHFElement() {
    }
}
