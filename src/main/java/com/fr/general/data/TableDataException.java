package com.fr.general.data;

/**
 * Thrown when the data of a table data cannot be read.
 */
public class TableDataException extends Exception {

    public TableDataException(String message) {
        super(message);
    }

    /**
     * Keeps the cause, so the underlying failure shows in the stack trace.
     */
    public TableDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
