package com.fr.report.cell;

/**
 * The write cell added when a value is written to an empty place.
 */
public class DefaultWriteCellElement extends AbstractWriteCellElement {

    public DefaultWriteCellElement() {
    }

    public DefaultWriteCellElement(int column, int row) {
        // A cell made at a place with no value starts with a null value.
        this(column, row, null);
    }

    public DefaultWriteCellElement(int column, int row, Object value) {
        super(column, row, value);
    }
}
