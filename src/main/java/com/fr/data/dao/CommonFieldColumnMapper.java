package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * The mapping of an ordinary field to its column.
 */
public class CommonFieldColumnMapper extends FieldColumnMapper {

    public CommonFieldColumnMapper(String fieldName, int sqlType, ColumnSize columnSize) {
        // The column takes the name of the field and may hold null.
        this(fieldName, sqlType, fieldName, columnSize, true);
    }

    public CommonFieldColumnMapper(String fieldName, int sqlType, ColumnSize columnSize, boolean nullable) {
        this(fieldName, sqlType, fieldName, columnSize, nullable);
    }

    /**
     * A null column name falls back to the field name.
     */
    public CommonFieldColumnMapper(String fieldName, int sqlType, String columnName, ColumnSize columnSize, boolean nullable) {
        super(fieldName, sqlType, columnName, columnSize, nullable);
    }
}
