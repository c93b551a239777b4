package com.fr.stable;

/**
 * The error of evaluating a formula.
 */
public class UtilEvalError extends Exception {

    public UtilEvalError(String message) {
        // Only the message is kept; no cause is carried.
        super(message);
    }
}
