package com.fr.stable;

/**
 * The special values of formulas: the errors and the null value. Each is a single instance, so
 * callers compare them with ==.
 */
public final class Primitive implements java.io.Serializable {

    /**
     * An unknown name, or a function called with wrong arguments.
     */
    public static final Primitive ERROR_NAME = new Primitive("#NAME?");

    /**
     * A value of the wrong kind.
     */
    public static final Primitive ERROR_VALUE = new Primitive("#VALUE!");

    /**
     * No value; shows as the empty text.
     */
    public static final Primitive NULL = new Primitive("");

    private final String text;

    /**
     * Private: the three constants are the only instances.
     */
    private Primitive(String text) {
        this.text = text;
    }

    /**
     * Keeps each value single when read back from a stream.
     */
    private Object readResolve() {
        // Reading from a stream makes a new object that == would not match; this gives back the
        // shared one. Any text other than the two errors becomes NULL.
        if (ERROR_NAME.text.equals(text)) {
            return ERROR_NAME;
        }
        return ERROR_VALUE.text.equals(text) ? ERROR_VALUE : NULL;
    }

    public String toString() {
        return text;
    }
}
