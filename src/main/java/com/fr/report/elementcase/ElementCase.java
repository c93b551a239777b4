package com.fr.report.elementcase;

import com.fr.base.DynamicUnitList;
import com.fr.page.ReportPageAttrProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLable;

import java.util.Iterator;

/**
 * A grid of cell elements with row heights, column widths and float elements.
 */
public interface ElementCase extends XMLable {

    /**
     * Calculator attribute under which the element case being calculated is kept.
     */
    String KEY = "$ElementCase$";

    /**
     * Column comes before row here and in every other method of this interface that takes a place.
     */
    CellElement getCellElement(int column, int row);

    Object getCellValue(int column, int row);

    /**
     * Sets the value of the cell at (column, row), creating the cell when needed.
     */
    void setCellValue(int column, int row, Object value);

    /**
     * Overload without the override flag; the overload below documents what happens when the place
     * is taken.
     */
    void addCellElement(CellElement cellElement);

    /**
     * Adds a cell; with override a cell already at its place is replaced, otherwise the add is
     * ignored when the place is taken.
     */
    void addCellElement(CellElement cellElement, boolean override);

    /**
     * Removes by instance; the overload below removes by place.
     */
    boolean removeCellElement(CellElement cellElement);

    CellElement removeCellElement(int column, int row);

    void removeAllCellElements();

    Iterator cellIterator();

    Iterator getColumn(int column);

    Iterator getRow(int row);

    /**
     * The cells overlapping the given rectangle.
     */
    Iterator intersect(int column, int row, int columnSpan, int rowSpan);

    /**
     * Merges the cells of the rectangle into the cell at its top-left corner.
     */
    void merge(int column, int row, int columnSpan, int rowSpan);

    void insertColumn(int column);

    void insertRow(int row);

    void removeColumn(int column);

    void removeRow(int row);

    int getColumnCount();

    int getRowCount();

    /**
     * Widths and heights are read back as FU but may be set as any UNIT.
     */
    FU getColumnWidth(int column);

    FU getRowHeight(int row);

    void setColumnWidth(int column, UNIT width);

    void setRowHeight(int row, UNIT height);

    DynamicUnitList getColumnWidthList_DEC();

    DynamicUnitList getRowHeightList_DEC();

    /**
     * Float elements can be looked up and removed by name as well as by instance.
     */
    Iterator floatIterator();

    void addFloatElement(FloatElement floatElement);

    FloatElement getFloatElement(String name);

    boolean removeFloatElement(FloatElement floatElement);

    FloatElement removeFloatElement(String name);

    void removeAllFloatElements();

    void bringFloatElementToFront(FloatElement floatElement);

    void sendFloatElementToBack(FloatElement floatElement);

    void bringFloatElementForward(FloatElement floatElement);

    void sendFloatElementBackward(FloatElement floatElement);

    ReportPageAttrProvider getReportPageAttr();

    void setReportPageAttr(ReportPageAttrProvider reportPageAttr);

    /**
     * Declared here so clone can be called through the interface; callers must handle
     * CloneNotSupportedException.
     */
    Object clone() throws CloneNotSupportedException;
}
