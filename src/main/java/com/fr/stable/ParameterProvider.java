package com.fr.stable;

/**
 * A named parameter and its value.
 */
public interface ParameterProvider extends Cloneable {

    String getName();

    Object getValue();

    void setValue(Object value);

    /**
     * Public, so callers can copy a parameter through the interface.
     */
    Object clone() throws CloneNotSupportedException;
}
