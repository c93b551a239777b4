package com.fr.page;

import com.fr.stable.unit.UNIT;

import java.util.Iterator;

/**
 * 报表被分页后切出来的一块: 一页中的行列和它们的单元格.
 */
public interface ClippedPageProvider {

    int getColumnCount();

    int getRowCount();

    /**
     * An index outside the page gives zero size in both ClippedChartPage and ClippedECPage.
     */
    UNIT getColumnWidth(int column);

    UNIT getRowHeight(int row);

    /**
     * 页内第rowIndex行的单元格(行列已是页内坐标)
     */
    Iterator getRow(int rowIndex);

    Iterator floatIterator();

    /**
     * {列方向页号, 行方向页号}
     */
    int[] getXY();
}
