package com.fr.stable;

/**
 * An object whose clone is public.
 */
public interface FCloneable extends Cloneable {

    /**
     * Redeclared public, so callers can clone through the interface; Object's own clone is
     * protected.
     */
    Object clone() throws CloneNotSupportedException;
}
