package com.fr.io.exporter.excel.stream;

import com.fr.report.cell.CellElement;

/**
 * 导出sheet中一个跨多行的合并格: 它的单元格和占的行列范围(都含首尾).
 */
public class MergeCellHelper {

    private CellHelper cellHelper;
    private int firstRow;
    private int lastRow;
    private int firstCol;
    private int lastCol;

    /**
     * The bounds are stored as given and are inclusive at both ends. Nothing checks that first is
     * not past last.
     */
    public MergeCellHelper(CellHelper cellHelper, int firstRow, int lastRow, int firstCol, int lastCol) {
        this.cellHelper = cellHelper;
        this.firstRow = firstRow;
        this.lastRow = lastRow;
        this.firstCol = firstCol;
        this.lastCol = lastCol;
    }

    /**
     * The cell is read from the wrapped helper on every call and is not kept here.
     */
    public CellElement getCell() {
        return cellHelper.getCell();
    }

    public int getFirstRow() {
        return firstRow;
    }

    public int getLastRow() {
        return lastRow;
    }

    public int getFirstCol() {
        return firstCol;
    }

    public int getLastCol() {
        return lastCol;
    }
}
