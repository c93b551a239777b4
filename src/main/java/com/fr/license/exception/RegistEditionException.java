package com.fr.license.exception;

import com.fr.license.function.VT4FR;

/**
 * The current licence does not support the function used
 */
public class RegistEditionException extends RuntimeException {

    /**
     * For a use outside printing and exporting.
     */
    public RegistEditionException(VT4FR function) {
        this(function, false);
    }

    /**
     * @param function the function not supported
     * @param print    whether it happened when printing or exporting
     */
    public RegistEditionException(VT4FR function, boolean print) {
        // The function appears by its constant name, for example PrintExport.
        super("The current licence does not support the function: " + function + ".");
    }
}
