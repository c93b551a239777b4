package com.fr.base;

/**
 * A typed attribute key, compared by identity.
 *
 * @param <V> type of the value
 */
public class Key<V> {

    /**
     * No equals or hashCode: two keys with the same name are still different keys.
     */
    private final String name;

    public Key(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
