package com.fr.stable;

/**
 * Told when the current environment changes.
 */
public interface EnvChangedListener {

    /**
     * No argument is passed: the listener learns only of the change, not of the new environment.
     */
    void envChanged();
}
