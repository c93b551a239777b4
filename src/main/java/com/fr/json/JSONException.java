package com.fr.json;

/**
 * Thrown when JSON text cannot be read, or a JSON value is missing or of the wrong kind.
 */
public class JSONException extends Exception {

    public JSONException(String message) {
        super(message);
    }

    public JSONException(Throwable cause) {
        // Keeps the cause's message as its own, so getMessage shows the underlying error.
        super(cause.getMessage(), cause);
    }
}
