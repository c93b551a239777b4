package com.fr.data.core.db.tableObject;

/**
 * The size of a column: its length (characters or digits).
 */
public class ColumnSize {
    private int size;

    /**
     * Zero or less means no size; Dialect then uses its default lengths.
     */
    public ColumnSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
