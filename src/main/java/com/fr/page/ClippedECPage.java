package com.fr.page;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.report.ResultECReport;
import com.fr.stable.FT;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 报表被分页切出的一块: 由若干行区间和列区间组成, 行列坐标都换成页内坐标.
 */
public class ClippedECPage implements ClippedPageProvider {

    private ResultECReport report;
    private ResultECReport source;
    private int[] rows;
    private int[] columns;
    private int x;
    private int y;
    private DynamicUnitList columnWidthList;
    private DynamicUnitList rowHeightList;

    /**
     * @param report       要显示的报表
     * @param source       报表的来源(浮动元素从中取)
     * @param pageNumber   页码
     * @param paperSetting 纸张设置
     * @param rowFTs       页中的行区间, 左闭右开
     * @param columnFTs    页中的列区间, 左闭右开
     * @param x            列方向第几页
     * @param y            行方向第几页
     */
    public ClippedECPage(ResultECReport report, ResultECReport source, int pageNumber, PaperSettingProvider paperSetting,
                         FT[] rowFTs, FT[] columnFTs, int x, int y) {
        this.report = report;
        // With no source, floating elements are taken from the report itself.
        this.source = source == null ? report : source;
        // Page row k is report row rows[k]; columns map the same way.
        this.rows = toIndexes(rowFTs);
        this.columns = toIndexes(columnFTs);
        this.x = x;
        this.y = y;
        this.columnWidthList = ReportHelper.getColumnWidthList(report);
        this.rowHeightList = ReportHelper.getRowHeightList(report);
    }

    /**
     * Flattens the half-open ranges in order; empty or reversed ranges add nothing. Example: [2,5)
     * and [8,9) give {2, 3, 4, 8}.
     */
    private static int[] toIndexes(FT[] fts) {
        int count = 0;
        for (int i = 0; i < fts.length; i++) {
            count += Math.max(0, fts[i].to - fts[i].from);
        }
        int[] indexes = new int[count];
        int k = 0;
        for (int i = 0; i < fts.length; i++) {
            for (int j = fts[i].from; j < fts[i].to; j++) {
                indexes[k++] = j;
            }
        }
        return indexes;
    }

    public int getColumnCount() {
        return columns.length;
    }

    public int getRowCount() {
        return rows.length;
    }

    public UNIT getColumnWidth(int column) {
        // An index outside the page gives zero size instead of failing.
        return column < 0 || column >= columns.length ? UNIT.ZERO : columnWidthList.get(columns[column]);
    }

    public UNIT getRowHeight(int row) {
        return row < 0 || row >= rows.length ? UNIT.ZERO : rowHeightList.get(rows[row]);
    }

    public int[] getXY() {
        return new int[]{x, y};
    }

    private static int indexOf(int[] indexes, int value) {
        for (int i = 0; i < indexes.length; i++) {
            if (indexes[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 页内第rowIndex行开始的单元格. 每个单元格是复制品, 行列和跨度都是页内的;
     * 从页外延伸进来的合并格, 放在它在页内的第一行第一列.
     */
    public Iterator getRow(int rowIndex) {
        List list = new ArrayList();
        if (rowIndex < 0 || rowIndex >= rows.length) {
            return list.iterator();
        }
        int realRow = rows[rowIndex];
        for (int c = 0; c < columns.length; c++) {
            CellElement ce = report.getCellElement(columns[c], realRow);
            if (ce == null) {
                continue;
            }
            // 只在单元格在页内的第一行和第一列出现一次
            if (firstInPage(rows, rowIndex, ce.getRow()) && firstInPage(columns, c, ce.getColumn())) {
                CellElement clipped = clip(ce, rowIndex, c);
                if (clipped != null) {
                    list.add(clipped);
                }
            }
        }
        return list.iterator();
    }

    /**
     * True when no earlier page index lies between the cell's first report index and this one, so
     * a spanning cell is given only once. Example: rows {3,4,5} and a cell starting at row 2 give
     * true at position 0 and false at position 1, because 3 lies in [2,4].
     */
    private static boolean firstInPage(int[] indexes, int pageIndex, int cellStart) {
        for (int i = 0; i < pageIndex; i++) {
            if (indexes[i] >= cellStart && indexes[i] <= indexes[pageIndex]) {
                return false;
            }
        }
        return true;
    }

    /**
     * The copy, not the report cell, gets page coordinates. If cloning fails, the error is logged
     * and the cell is left out of the page.
     */
    private CellElement clip(CellElement ce, int pageRow, int pageColumn) {
        try {
            CellElement clone = (CellElement) ce.clone();
            clone.setRow(pageRow);
            clone.setColumn(pageColumn);
            clone.setRowSpan(countInPage(rows, pageRow, ce.getRow(), ce.getRowSpan()));
            clone.setColumnSpan(countInPage(columns, pageColumn, ce.getColumn(), ce.getColumnSpan()));
            return clone;
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 从页内位置start起, 连续属于[from, from + span)的页内行(列)数
     */
    private static int countInPage(int[] indexes, int start, int from, int span) {
        // Example: with rows {3,4,5}, start 0 and a cell from row 2 spanning 3, rows 3 and 4
        // count, giving 2. The result is never below 1.
        int n = 0;
        for (int i = start; i < indexes.length && indexes[i] >= from && indexes[i] < from + span; i++) {
            n++;
        }
        return Math.max(n, 1);
    }

    /**
     * 左上角在本页内的浮动元素
     */
    public Iterator floatIterator() {
        List list = new ArrayList();
        // A page with no rows or no columns holds no floating elements.
        if (rows.length == 0 || columns.length == 0) {
            return list.iterator();
        }
        for (Iterator it = source.floatIterator(); it.hasNext(); ) {
            FloatElement fe = (FloatElement) it.next();
            // A floating element belongs to the page that holds the row and column under its
            // top-left corner.
            int column = locate(columnWidthList, fe.getLeftDistance().toFU());
            int row = locate(rowHeightList, fe.getTopDistance().toFU());
            if (indexOf(columns, column) >= 0 && indexOf(rows, row) >= 0) {
                list.add(fe);
            }
        }
        return list.iterator();
    }

    /**
     * 距离落在第几行(列)
     */
    private static int locate(DynamicUnitList list, long distance) {
        // Returns the index whose span contains distance, with the end of each span exclusive.
        // Example: widths 10 and 20 with distance 15 give 1. Past the listed entries it also stops
        // at the first entry of zero size.
        long sum = 0;
        int i = 0;
        while (true) {
            long next = sum + list.get(i).toFU();
            if (distance < next || (i >= list.size() && next == sum)) {
                return i;
            }
            sum = next;
            i++;
        }
    }
}
