package com.fr.io.core;

import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;

import java.util.Iterator;

/**
 * 报表中一个矩形区域的单元格, 一行一行地给出; 单元格移到以区域左上角为原点的位置,
 * 跨出区域的部分被截掉.
 */
public class ExcelCellIterator extends LookAheadIterator {

    private Iterator it;
    private int column;
    private int row;
    private int width;
    private int height;

    /**
     * @param report 报表
     * @param column 区域的起始列
     * @param row    区域的起始行
     * @param width  区域的列数
     * @param height 区域的行数
     */
    public ExcelCellIterator(ElementCase report, int column, int row, int width, int height) {
        // intersect gives the cells that overlap the area; they may reach past its edges.
        this.it = report.intersect(column, row, width, height);
        this.column = column;
        this.row = row;
        this.width = width;
        this.height = height;
        start();
    }

    protected Object findNext() {
        while (it.hasNext()) {
            CellElement ce = (CellElement) it.next();
            int c = Math.max(ce.getColumn(), column);
            int r = Math.max(ce.getRow(), row);
            // The span is cut at the area's edge: a cell at column 2 spanning 4, in an area from
            // column 3 with width 2, gives c 3, span min(6, 5) - 3 = 2, placed at column 0.
            int columnSpan = Math.min(ce.getColumn() + ce.getColumnSpan(), column + width) - c;
            int rowSpan = Math.min(ce.getRow() + ce.getRowSpan(), row + height) - r;
            if (columnSpan <= 0 || rowSpan <= 0) {
                continue;
            }
            // A cell at the origin that is not cut is returned as is; any other cell is returned
            // as a moved, cut clone instead of the report's own cell.
            if (column == 0 && row == 0 && columnSpan == ce.getColumnSpan() && rowSpan == ce.getRowSpan()) {
                return ce;
            }
            try {
                return ce.clone(c - column, r - row, columnSpan, rowSpan);
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }
}
