package com.fr.write;

/**
 * An error of the write (fill-in) engine: appending, deleting or submitting data.
 */
public class WriteException extends Exception {

    public WriteException(String message) {
        super(message);
    }

    /**
     * Keeps the cause, so the underlying error, such as a SQLException, stays in the stack trace.
     */
    public WriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
