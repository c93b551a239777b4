/*
 * Presents a rectangular window of a computed element-case report as a report of its own, so an
 * Excel export can work on a limited region. The constructor records the window's origin (column,
 * row) and size (width, height). Counts come from the size, widths and heights are read from the
 * wrapped packee with the origin added, and cell and float iteration use iterators given packee
 * and the same four numbers. Editing, position lookup, XML, cloning and page-set methods throw
 * UnsupportedOperationException, and the privilege-control methods do nothing, so the object only
 * serves as a read-only source for the exporter.
 */
package com.fr.io.core;

import com.fr.base.DynamicUnitList;
import com.fr.data.TableDataSource;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.ReportHelper;
import com.fr.report.block.Block;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.core.PackedReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.Map;

/**
 * Excel导出对有限的数据进行操作。
 *
 */
public class ExcelExporterReport extends PackedReport {

    /**
     * Top row of the window in the wrapped report; added to local row indexes when reading row
     * heights.
     */
    private int row;
    /**
     * Left column of the window; added to local column indexes when reading column widths.
     */
    private int column;
    /**
     * Number of columns in the window, reported as the column count.
     */
    private int width;
    /**
     * Number of rows in the window, reported as the row count.
     */
    private int height;

    public ExcelExporterReport(ResultECReport result, int column, int row, int width, int height) {
        super(result);
        this.row = row;
        this.column = column;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns this view rather than the wrapped report, so callers of getResultReport and
     * getReport see the window's sizes.
     */
    public ResultReport getResultReport() {
        return this;
    }

    /**
     * Each call builds a new iterator from the wrapped report and the window's origin and size, so
     * every iteration starts from the beginning.
     */
    public Iterator cellIterator() {
        return new ExcelCellIterator(this.packee, column, row, width, height);
    }

    public int getColumnCount() {
        return width;
    }

    /**
     * Local indexes are shifted by the window origin: with column 10, index 2 reads the width of
     * column 12 of the wrapped report.
     */
    public FU getColumnWidth(int columnIndex) {
        return this.packee.getColumnWidth(columnIndex + column);
    }

    /**
     * Rows are shifted the same way: with row 100, index 0 reads the height of row 100 of the
     * wrapped report.
     */
    public FU getRowHeight(int rowIndex) {
        return this.packee.getRowHeight(rowIndex + row);
    }

    public Iterator getRow(int rowIndex) {
        return this.packee.getRow(rowIndex);
    }

    public int getRowCount() {
        return height;
    }

    /**
     * Floating elements are iterated over the same window, through a fresh iterator on each call.
     */
    public Iterator floatIterator() {
        return new ExcelFloatIterator(this.packee, column, row, width, height);
    }

    /**
     * The view is read-only: cell editing and position lookups below throw instead of reaching the
     * wrapped report.
     */
    public void addCellElement(CellElement cellElement) {
        throw new UnsupportedOperationException();
    }

    public void addCellElement(CellElement cellElement, boolean isUpdateList) {
        throw new UnsupportedOperationException();
    }

    public CellElement getCellElement(int column, int row) {
        throw new UnsupportedOperationException();
    }

    public Object getCellValue(int columnIndex, int rowIndex) {
        throw new UnsupportedOperationException();
    }

    public Iterator getColumn(int columnIndex) {
        throw new UnsupportedOperationException();
    }

    public void insertColumn(int columnIndex) {
        throw new UnsupportedOperationException();
    }

    public void insertRow(int rowIndex) {
        throw new UnsupportedOperationException();
    }

    public Iterator intersect(int column, int row, int columnSpan, int rowSpan) {
        throw new UnsupportedOperationException();
    }

    public void merge(int column, int row, int columnSpan, int rowSpan) {
        throw new UnsupportedOperationException();
    }

    public void removeAllCellElements() {
        throw new UnsupportedOperationException();
    }

    public boolean removeCellElement(CellElement cellElement) {
        throw new UnsupportedOperationException();
    }

    public CellElement removeCellElement(int column, int row) {
        throw new UnsupportedOperationException();
    }

    public void removeColumn(int columnIndex) {
        throw new UnsupportedOperationException();
    }

    public void removeRow(int rowIndex) {
        throw new UnsupportedOperationException();
    }

    public void setCellValue(int column, int row, Object value) {
        throw new UnsupportedOperationException();
    }

    /**
     * Floating elements cannot be added, removed, looked up by name or reordered through this
     * view.
     */
    public void addFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    public void bringFloatElementForward(FloatElement fe) {
        throw new UnsupportedOperationException();
    }

    public void bringFloatElementToFront(FloatElement fe) {
        throw new UnsupportedOperationException();
    }

    public FloatElement getFloatElement(String name) {
        throw new UnsupportedOperationException();
    }

    public void removeAllFloatElements() {
        throw new UnsupportedOperationException();
    }

    public boolean removeFloatElement(FloatElement f) {
        throw new UnsupportedOperationException();
    }

    public FloatElement removeFloatElement(String name) {
        throw new UnsupportedOperationException();
    }

    public void sendFloatElementBackward(FloatElement fe) {
        throw new UnsupportedOperationException();
    }

    public void sendFloatElementToBack(FloatElement fe) {
        throw new UnsupportedOperationException();
    }

    /**
     * The view has no XML form of its own, so reading and writing XML throw.
     */
    @Override
    public void readXML(XMLableReader reader) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }

    public void writeCommonXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }

    public boolean swapCellElement(ColumnRow columnRow1, ColumnRow columnRow2) {
        throw new UnsupportedOperationException();
    }

    public ResultCellElement getResultCellElement(int column, int row) {
        throw new UnsupportedOperationException();
    }

    /**
     * Neither row nor column mapping arrays are provided, and recalculation is refused.
     */
    @Override
    public int[] getColumnMappingArray() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int[] getRowMappingArray() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void recalculate(Report report, Map parameterMap) {
        throw new UnsupportedOperationException();
    }

    public Report getReport() {
        return this.getResultReport();
    }

    public void setReport(Report report) {
        throw new UnsupportedOperationException();
    }

    public void setColumnWidth(int columnIndex, UNIT width) {
        throw new UnsupportedOperationException();
    }

    public void setReportPageAttr(ReportPageAttrProvider reportPageAttr) {
        throw new UnsupportedOperationException();
    }

    public void setRowHeight(int rowIndex, UNIT rowHeight) {
        throw new UnsupportedOperationException();
    }

    /**
     * Page attributes come unchanged from the wrapped report; the window does not alter them.
     */
    public ReportPageAttrProvider getReportPageAttr() {
        return this.packee.getReportPageAttr();
    }

    /**
     * Cloning throws UnsupportedOperationException rather than the declared
     * CloneNotSupportedException, so a catch of the latter alone does not cover it.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new UnsupportedOperationException();
    }

    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSettingProvider) {
        throw new UnsupportedOperationException();
    }

    public Block getBlock(int index) {
        throw new UnsupportedOperationException();
    }

    public ResultBlock getResultBlock(int index) {
        throw new UnsupportedOperationException();
    }

    /**
     * No table data source is exposed; callers get null.
     */
    public TableDataSource getTableDataSource() {
        return null;
    }

    public void shrinkTOFitRowHeightForCellElement(CellElement ce) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void shrinkTOFitColumnWidthForCellElement(CellElement ce) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Both the row height list and the column width list are built by ReportHelper from this view,
     * not from the wrapped report.
     */
    public DynamicUnitList getRowHeightList_DEC() {
        return ReportHelper.createRowHeightList(this);
    }

    public DynamicUnitList getColumnWidthList_DEC() {
        return ReportHelper.createColumnWidthList(this);
    }

    /**
     * 添加行权限控制
     */
    public void addRowPrivilegeControl(int row, String controlString) {
    }

    /**
     * 添加列权限控制
     */
    public void addColumnPrivilegeControl(int column, String controlString) {
    }

    /**
     * 删除列权限控制
     */
    public void removeColumnPrivilegeControl(int column, String controlString) {
    }

    /**
     * 删除行权限控制
     */
    public void removeRowPrivilegeControl(int row, String controlString) {
    }

    /**
     * 返回行权限控制
     */
    public ColumnRowPrivilegeControl getRowPrivilegeControl(int row) {
        // No privilege control is kept, since the add and remove methods above store nothing; both
        // lookups therefore return null.
        return null;
    }

    /**
     * 返回列权限控制
     */
    public ColumnRowPrivilegeControl getColumnPrivilegeControl(int column) {
        return null;
    }

}
