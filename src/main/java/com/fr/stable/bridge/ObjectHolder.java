package com.fr.stable.bridge;

/**
 * Carries an object across a bridge interface that cannot name its type.
 */
public class ObjectHolder {

    /**
     * Set once in the constructor; it may be null.
     */
    private final Object object;

    public ObjectHolder(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
