package com.fr.report.cell;

import com.fr.base.Style;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.stable.xml.XMLable;

/**
 * A cell of an element case: position, span, value, style and display attributes.
 */
public interface CellElement extends Cell, XMLable {

    void setColumn(int column);

    void setRow(int row);

    /**
     * AbstractCellElement raises spans below 1 to 1.
     */
    void setColumnSpan(int columnSpan);

    void setRowSpan(int rowSpan);

    Object getValue();

    void setValue(Object value);

    Style getStyle();

    void setStyle(Style style);

    CellGUIAttr getCellGUIAttr();

    void setCellGUIAttr(CellGUIAttr cellGUIAttr);

    /**
     * AbstractCellElement creates the attribute on first call instead of returning null.
     */
    CellPageAttr getCellPageAttr();

    void setCellPageAttr(CellPageAttr cellPageAttr);

    /**
     * The expand attribute of the template cell this cell comes from; null when there is none.
     */
    CellExpandAttr getCellExpandAttr();

    /**
     * Whether the cell still stands in its case (a deleted result cell does not).
     */
    boolean isExist();

    /**
     * The value shown for the cell: the present value when there is one, else the value.
     */
    Object getShowValue();

    /**
     * The hyperlinks of the cell; null when there is none.
     */
    NameJavaScriptGroup getNameHyperlinkGroup();

    /**
     * Redeclared public so a cell can be copied through this interface; the copy keeps its
     * position and spans.
     */
    Object clone() throws CloneNotSupportedException;

    /**
     * A copy of the cell placed at (column, row) with the given spans.
     */
    CellElement clone(int column, int row, int columnSpan, int rowSpan) throws CloneNotSupportedException;
}
