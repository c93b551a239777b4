package com.fr.base.types;

/**
 * Text made of digits that is exported as text holding a number, its string kept as it is
 * (leading zeros, length).
 */
public class StringNumberType {
    private String value;

    public StringNumberType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object o) {
        // Equal only to another StringNumberType with the same string, so "007" and "7" differ.
        return o instanceof StringNumberType && (value == null ? ((StringNumberType) o).value == null
                : value.equals(((StringNumberType) o).value));
    }

    public int hashCode() {
        // Agrees with equals; a null value hashes to 0.
        return value == null ? 0 : value.hashCode();
    }
}
