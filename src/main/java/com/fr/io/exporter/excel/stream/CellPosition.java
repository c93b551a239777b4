package com.fr.io.exporter.excel.stream;

/**
 * 单元格在导出的sheet中的位置和跨度(已去掉隐藏的行列).
 */
public class CellPosition {

    private int column;
    private int columnSpan;
    private int row;
    private int rowSpan;

    /**
     * Arguments come in the order column, column span, row, row span. Spans count only the rows
     * and columns that are kept.
     */
    public CellPosition(int column, int columnSpan, int row, int rowSpan) {
        this.column = column;
        this.columnSpan = columnSpan;
        this.row = row;
        this.rowSpan = rowSpan;
    }

    public int getColumn() {
        return column;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public int getRow() {
        return row;
    }

    public int getRowSpan() {
        return rowSpan;
    }
}
