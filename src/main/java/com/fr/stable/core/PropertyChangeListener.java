package com.fr.stable.core;

/**
 * Told when a property of the object it listens to changes.
 */
public interface PropertyChangeListener {

    /**
     * No arguments are passed, so the listener must read the new state itself.
     */
    void propertyChange();
}
