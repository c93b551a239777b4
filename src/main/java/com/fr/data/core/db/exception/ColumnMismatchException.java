package com.fr.data.core.db.exception;

/**
 * Thrown when a value does not fit the type of its column. Unchecked: it goes up through the
 * write actions to the engine that reports the cell.
 */
public class ColumnMismatchException extends RuntimeException {

    public ColumnMismatchException(String message) {
        super(message);
    }
}
