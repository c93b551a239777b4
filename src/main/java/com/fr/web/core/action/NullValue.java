package com.fr.web.core.action;

import java.io.Serializable;

/**
 * Stands for the empty value among the values a filter offers, where a map or a list cannot hold
 * null itself.
 */
public final class NullValue implements Serializable {
    public static final NullValue INSTANCE = new NullValue();

    private NullValue() {
    }

    /**
     * Deserializing gives back INSTANCE, so identity checks against NULL_KEY keep working.
     */
    private Object readResolve() {
        return INSTANCE;
    }

    /**
     * Prints as empty text.
     */
    public String toString() {
        return "";
    }
}
