package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * The mapping of the primary key field (a long, negative until the object is saved) to its
 * column.
 */
public class PrimaryKeyFCMapper extends FieldColumnMapper {
    private boolean autoIncrement;

    public PrimaryKeyFCMapper(String fieldName, int sqlType, ColumnSize columnSize) {
        // By default the key is not nullable and is auto-incremented.
        this(fieldName, sqlType, columnSize, false, true);
    }

    /**
     * @param autoIncrement whether a saved object without a key gets the next free key
     */
    public PrimaryKeyFCMapper(String fieldName, int sqlType, ColumnSize columnSize, boolean nullable, boolean autoIncrement) {
        // The column takes the field's name.
        super(fieldName, sqlType, fieldName, columnSize, nullable);
        this.autoIncrement = autoIncrement;
    }

    public boolean isPrimaryKey() {
        return true;
    }
}
