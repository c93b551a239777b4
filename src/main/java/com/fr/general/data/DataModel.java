package com.fr.general.data;

/**
 * The rows and columns of a table data. Rows and columns count from 0.
 */
public interface DataModel {

    int getColumnCount() throws TableDataException;

    String getColumnName(int columnIndex) throws TableDataException;

    int getRowCount() throws TableDataException;

    /**
     * The value at row rowIndex and column columnIndex, both counted from 0 and below getRowCount
     * and getColumnCount.
     */
    Object getValueAt(int rowIndex, int columnIndex) throws TableDataException;

    /**
     * Frees what the model holds (connections, cached rows).
     */
    void release() throws Exception;
}
