package com.fr.report.cell.painter.barcode;

/**
 * Thrown when a text cannot be encoded as the barcode asked for.
 */
public class BarcodeException extends Exception {

    /**
     * The message names the text or character that could not be encoded.
     */
    public BarcodeException(String message) {
        super(message);
    }
}
