package com.fr.base.headerfooter;

/**
 * A header/footer element standing for the current time.
 */
public class TimeHFElement extends TextHFElement {

    /**
     * No own state; the class itself marks the time.
     */
    public TimeHFElement() {
    }
}
