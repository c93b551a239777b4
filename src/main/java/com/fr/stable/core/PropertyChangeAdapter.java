package com.fr.stable.core;

/**
 * A listener of property changes; subclasses say what a change does.
 */
public abstract class PropertyChangeAdapter implements PropertyChangeListener {

    /**
     * Declared abstract again, so every subclass must implement it.
     */
    public abstract void propertyChange();
}
