package com.fr.web;

/**
 * A weblet could not create its report.
 */
public class WebletException extends Exception {

    public WebletException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, alongside the message.
     */
    public WebletException(String message, Throwable cause) {
        super(message, cause);
    }
}
