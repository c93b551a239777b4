package com.fr.io.core;

import com.fr.report.cell.FloatElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.unit.FU;

import java.util.Iterator;

/**
 * 报表中左上角落在一个矩形区域内的悬浮元素, 位置改为相对区域左上角.
 */
public class ExcelFloatIterator extends LookAheadIterator {

    private Iterator it;
    private long left;
    private long top;
    private long right;
    private long bottom;

    /**
     * @param report 报表
     * @param column 区域的起始列
     * @param row    区域的起始行
     * @param width  区域的列数
     * @param height 区域的行数
     */
    public ExcelFloatIterator(ElementCase report, int column, int row, int width, int height) {
        this.it = report.floatIterator();
        // left and top are the summed widths and heights, in FU, of the columns and rows before
        // the area; right and bottom add those of the area.
        this.left = offset(report, column, true);
        this.top = offset(report, row, false);
        this.right = left + span(report, column, width, true);
        this.bottom = top + span(report, row, height, false);
        start();
    }

    private static long offset(ElementCase report, int index, boolean column) {
        return span(report, 0, index, column);
    }

    private static long span(ElementCase report, int from, int count, boolean column) {
        long sum = 0;
        // Column 2 with count 3 sums the widths of columns 2, 3 and 4.
        for (int i = from; i < from + count; i++) {
            sum += (column ? report.getColumnWidth(i) : report.getRowHeight(i)).toFU();
        }
        return sum;
    }

    protected Object findNext() {
        // A null iterator gives no elements.
        while (it != null && it.hasNext()) {
            FloatElement fe = (FloatElement) it.next();
            long x = fe.getLeftDistance().toFU();
            long y = fe.getTopDistance().toFU();
            // Only the top-left corner is tested, with the right and bottom edges excluded: an
            // element starting in the area is kept even when it reaches past it, and one starting
            // before the area is dropped.
            if (x < left || x >= right || y < top || y >= bottom) {
                continue;
            }
            // With the area at the origin no shift is needed; otherwise a clone is moved instead
            // of the report's element.
            if (left == 0 && top == 0) {
                return fe;
            }
            try {
                FloatElement moved = (FloatElement) fe.clone();
                moved.setLeftDistance(FU.getInstance(x - left));
                moved.setTopDistance(FU.getInstance(y - top));
                return moved;
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }
}
