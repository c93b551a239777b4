package com.fr.stable.script;

/**
 * Base of the name spaces.
 */
public abstract class AbstractNameSpace implements NameSpace {

    /**
     * Simple class name, so each name space shows its own subclass name.
     */
    public String toString() {
        return getClass().getSimpleName();
    }
}
