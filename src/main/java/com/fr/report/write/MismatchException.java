package com.fr.report.write;

/**
 * Thrown when the condition of a submit action is not met, so the submit is skipped.
 */
public class MismatchException extends Exception {

    /**
     * Always the same message and no cause, so the callers can tell a skipped submit from a
     * failure.
     */
    public MismatchException() {
        super("The submit condition is not met.");
    }
}
