package com.fr.data.impl.storeproc;

import com.fr.general.data.DataModel;

import java.util.List;

/**
 * One result set of a stored procedure, kept in memory.
 */
public class ProcedureDataModel implements DataModel {
    private String[] columnNames;
    List<Object[]> rows;

    public ProcedureDataModel(String[] columnNames, List<Object[]> rows) {
        this.columnNames = columnNames;
        this.rows = rows;
    }

    /**
     * The names of all the columns.
     */
    public String[] getColumnName() {
        return columnNames;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) {
        return columnIndex < 0 || columnIndex >= columnNames.length ? null : columnNames[columnIndex];
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex < 0 || rowIndex >= rows.size() || columnIndex < 0 || columnIndex >= columnNames.length) {
            return null;
        }
        return rows.get(rowIndex)[columnIndex];
    }

    public void release() {
        rows.clear();
    }
}
