package com.fr.io.core;

import com.fr.base.DynamicUnitList;
import com.fr.page.ClippedPageProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportPageProvider;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.util.Iterator;

/**
 * 一组页面拼成的一张报表: 页面按行列排成网格, 同一行的页面左右相接, 各行上下相接.
 * 列宽取自第一行的页面, 行高取自第一列的页面.
 */
abstract class PageGridExcelReport extends ExcelReport {

    /**
     * Rows may hold different numbers of pages; the iterator takes the longest row as its width.
     */
    private ReportPageProvider[][] pageGrid;
    private boolean noPageBreak;

    /**
     * @param pageGrid    每行的页面, 每行至少一页
     * @param noPageBreak 为true时页面之间不加分页
     */
    protected PageGridExcelReport(ReportPageProvider[][] pageGrid, boolean noPageBreak) {
        this.pageGrid = pageGrid;
        this.noPageBreak = noPageBreak;
        // Both lists start empty with a zero default, so an empty grid gives zero columns and
        // rows.
        this.columnWidthList = new DynamicUnitList(FU.ZERO, 0);
        this.rowHeightList = new DynamicUnitList(FU.ZERO, 0);
        if (pageGrid.length == 0) {
            return;
        }
        int offset = 0;
        // Widths come from the first row only, page after page: first-row pages of 3 and 2 columns
        // fill columns 0-2 and 3-4.
        for (int x = 0; x < pageGrid[0].length; x++) {
            ClippedPageProvider page = ExporterUtils.support(pageGrid[0][x]);
            // A page that support() returns null for adds no columns and does not move the offset.
            if (page != null) {
                for (int c = 0; c < page.getColumnCount(); c++) {
                    columnWidthList.set(offset + c, page.getColumnWidth(c));
                }
                offset += page.getColumnCount();
            }
        }
        offset = 0;
        // Heights likewise come from the first page of each row, stacked downwards.
        for (int y = 0; y < pageGrid.length; y++) {
            ClippedPageProvider page = ExporterUtils.support(pageGrid[y][0]);
            if (page != null) {
                for (int r = 0; r < page.getRowCount(); r++) {
                    rowHeightList.set(offset + r, page.getRowHeight(r));
                }
                offset += page.getRowCount();
            }
        }
    }

    /**
     * @return 第一页, 没有页面时为null
     */
    protected ReportPageProvider getFirstPage() {
        return pageGrid.length == 0 ? null : pageGrid[0][0];
    }

    public Iterator cellIterator() {
        return new PageCellIterator();
    }

    public int getColumnCount() {
        return columnWidthList.size();
    }

    public int getRowCount() {
        return rowHeightList.size();
    }

    public FU getColumnWidth(int column) {
        return toFU(columnWidthList.get(column));
    }

    public FU getRowHeight(int row) {
        return toFU(rowHeightList.get(row));
    }

    private static FU toFU(UNIT unit) {
        // Entries in other units are converted to FU on read.
        return unit instanceof FU ? (FU) unit : FU.getInstance(unit.toFU());
    }

    public ReportPageAttrProvider getReportPageAttr() {
        ReportPageProvider first = getFirstPage();
        return first == null ? null : first.getReportPageAttr();
    }

    /**
     * 导出时会删去隐藏的行, 所以给出副本, 遍历时写入的行高不受影响
     */
    public DynamicUnitList getRowHeightList_DEC() {
        return copy(rowHeightList);
    }

    /**
     * Also a copy, so changes by the caller never reach this report's widths.
     */
    public DynamicUnitList getColumnWidthList_DEC() {
        return copy(columnWidthList);
    }

    private static DynamicUnitList copy(DynamicUnitList list) {
        // The copy keeps the default value, so indexes past the end read the same as in the
        // original.
        DynamicUnitList copy = new DynamicUnitList(list.getDefaultValue(), 0);
        for (int i = 0; i < list.size(); i++) {
            copy.set(i, list.get(i));
        }
        return copy;
    }

    /**
     * 单元格只来自页面, 加单元格按结果单元格交给ExcelReport
     */
    public void addCellElement(CellElement cellElement) {
        addCellElement(cellElement, true);
    }

    public void addCellElement(CellElement cellElement, boolean override) {
        // Cells must be ResultCellElement; any other CellElement fails here with
        // ClassCastException.
        addCellElement((ResultCellElement) cellElement, override);
    }

    /**
     * 页面拼成的报表不能删除单元格
     *
     * @return false
     */
    public boolean removeCellElement(CellElement cellElement) {
        return false;
    }

    /**
     * 一行一行页面地遍历单元格
     */
    private class PageCellIterator extends ExcelCellIterator {

        PageCellIterator() {
            init();
        }

        /**
         * The widest page row, since rows may differ in length.
         */
        protected int initial_x_checklast_size() {
            int size = 0;
            for (int y = 0; y < pageGrid.length; y++) {
                size = Math.max(size, pageGrid[y].length);
            }
            return size;
        }

        protected void initial_varibles_by_constructor() {
            this.current_page_x = 0;
            this.current_page_y = 0;
            this.maxY = pageGrid.length;
            this.maxX = initial_x_checklast_size();
        }

        protected void findNext() {
            // Cleared first, so running out of page rows leaves next as null.
            this.next = null;
            while (this.current_page_y < this.maxY) {
                ReportPageProvider[] pageRow = pageGrid[this.current_page_y];
                // A true result ends the search; otherwise the next page row is tried.
                if (iteratePageArray(pageRow, 0, noPageBreak, pageRow.length - 1, this.maxY - 1)) {
                    return;
                }
                this.current_page_y++;
            }
        }
    }
}
