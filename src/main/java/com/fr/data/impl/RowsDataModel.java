package com.fr.data.impl;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.script.CalculatorKey;

/**
 * Some rows of a data model (the rows of a group), in the given order. A calculator holds the
 * current one under KEY.
 */
public class RowsDataModel implements DataModel {
    public static final CalculatorKey KEY = CalculatorKey.createKey("RowsDataModel");

    private DataModel source;
    private int[] rows;

    public RowsDataModel(DataModel source, int[] rows) {
        this.source = source;
        // Null rows give an empty model.
        this.rows = rows == null ? new int[0] : rows;
    }

    /**
     * The indexes of the rows in the source model.
     */
    public int[] getRows() {
        // The array itself is returned; changing it changes the rows of this model.
        return rows;
    }

    public int getColumnCount() throws TableDataException {
        return source.getColumnCount();
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        return source.getColumnName(columnIndex);
    }

    public int getRowCount() {
        return rows.length;
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        if (rowIndex < 0 || rowIndex >= rows.length) {
            return null;
        }
        // Only the index into rows is checked here. The source handles the column and its own row
        // index.
        return source.getValueAt(rows[rowIndex], columnIndex);
    }

    /**
     * The source model belongs to its table data: nothing of it is released here.
     */
    public void release() {
        rows = new int[0];
    }
}
