package com.fr.base.headerfooter;

/**
 * A header/footer element standing for a line break.
 */
public class NewLineHFElement extends TextHFElement {

    /**
     * No own state; the class itself marks the line break.
     */
    public NewLineHFElement() {
    }
}
