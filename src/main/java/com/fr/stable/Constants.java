package com.fr.stable;

/**
 * Shared marker values.
 */
public class Constants {

    /**
     * Marks an original cell value that was never set; compared with ==. A plain Object, so that
     * the write sheet takes a cell holding it as unchanged.
     */
    public static final Object INIT_NULL = new Object();

    /**
     * Marks an original cell value that is set, but only known later; compared with ==. A plain
     * Object as INIT_NULL.
     */
    public static final Object INIT_NOT_NULL = new Object();

    /**
     * Not instantiable; the markers are compared by identity, so each must stay the single
     * instance made here.
     */
    private Constants() {
    }
}
