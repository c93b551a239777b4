package com.fr.page;

import com.fr.report.cell.FloatElement;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 图表块被分页切出的一块: 没有单元格, 只有一个一行一列大小的图表(浮动元素).
 */
public class ClippedChartPage implements ClippedPageProvider {

    private FloatElement chart;
    private UNIT width;
    private UNIT height;
    private int x;
    private int y;

    /**
     * chart may be null, which gives a page with no floating element. x and y are the page numbers
     * across and down.
     */
    public ClippedChartPage(FloatElement chart, UNIT width, UNIT height, int x, int y) {
        this.chart = chart;
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }

    public int getColumnCount() {
        return 1;
    }

    public int getRowCount() {
        return 1;
    }

    public UNIT getColumnWidth(int column) {
        // Only index 0 exists; any other column or row has zero size.
        return column == 0 ? width : UNIT.ZERO;
    }

    public UNIT getRowHeight(int row) {
        return row == 0 ? height : UNIT.ZERO;
    }

    public Iterator getRow(int rowIndex) {
        // A chart page never has cells.
        return Collections.EMPTY_LIST.iterator();
    }

    public Iterator floatIterator() {
        List list = new ArrayList();
        if (chart != null) {
            list.add(chart);
        }
        return list.iterator();
    }

    public int[] getXY() {
        return new int[]{x, y};
    }
}
