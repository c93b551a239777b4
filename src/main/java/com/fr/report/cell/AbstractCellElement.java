package com.fr.report.cell;

import com.fr.base.Style;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedStyleList;

/**
 * Common part of the cell elements: position, span, value, style, GUI and page attributes, and
 * their xml ("C" tag: c, r, cs, rs, s attributes; O, CellGUIAttr, CellPageAttr children).
 */
public abstract class AbstractCellElement implements CellElement, Cloneable {

    private int column;
    private int row;
    /**
     * Spans are at least 1. The setters and readXML raise 0 or a negative to 1, but the
     * constructor stores them as given.
     */
    private int columnSpan = 1;
    private int rowSpan = 1;
    private Object value;
    private Style style;
    private CellGUIAttr cellGUIAttr;
    private CellPageAttr cellPageAttr;
    private NameJavaScriptGroup nameHyperlinkGroup;

    protected AbstractCellElement() {
    }

    protected AbstractCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        this.column = column;
        this.row = row;
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.value = value;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public void setColumnSpan(int columnSpan) {
        // For example, 0 or -3 becomes 1.
        this.columnSpan = Math.max(1, columnSpan);
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = Math.max(1, rowSpan);
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Style getStyle() {
        // Never null: an unset style reads as the default style, yet writeXML writes no s
        // attribute for it.
        return style == null ? Style.DEFAULT_STYLE : style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public CellGUIAttr getCellGUIAttr() {
        return cellGUIAttr;
    }

    public void setCellGUIAttr(CellGUIAttr cellGUIAttr) {
        this.cellGUIAttr = cellGUIAttr;
    }

    /**
     * The page attribute; created on first use, so page breaks can be set on any cell.
     */
    public CellPageAttr getCellPageAttr() {
        // This getter changes the cell: once it has been called, writeXML writes a CellPageAttr
        // child for the cell.
        if (cellPageAttr == null) {
            cellPageAttr = new CellPageAttr();
        }
        return cellPageAttr;
    }

    public void setCellPageAttr(CellPageAttr cellPageAttr) {
        this.cellPageAttr = cellPageAttr;
    }

    public CellExpandAttr getCellExpandAttr() {
        // The base cell has no expand attribute.
        return null;
    }

    public boolean isExist() {
        return true;
    }

    public Object getShowValue() {
        return getValue();
    }

    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return nameHyperlinkGroup;
    }

    public void setNameHyperlinkGroup(NameJavaScriptGroup nameHyperlinkGroup) {
        this.nameHyperlinkGroup = nameHyperlinkGroup;
    }

    /**
     * Reads the attributes of the "C" tag and its common children; subclasses read their own
     * children after calling this.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            column = reader.getAttrAsInt("c", 0);
            row = reader.getAttrAsInt("r", 0);
            // Missing or nonpositive spans read as 1, which matches writeXML leaving out spans of
            // 1.
            columnSpan = Math.max(1, reader.getAttrAsInt("cs", 1));
            rowSpan = Math.max(1, reader.getAttrAsInt("rs", 1));
            int styleIndex = reader.getAttrAsInt("s", -1);
            if (styleIndex >= 0) {
                // the style list of a template may come after its cells
                SynchronizedStyleList.getSynchronizedStyleList().setStyleLater(this, styleIndex);
            }
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Child tags not listed here are skipped without error.
            if ("O".equals(tagName)) {
                // a value without type marker is a text
                boolean typed = reader.getAttrAsString("t", null) != null || reader.getAttrAsString("type", null) != null;
                value = typed ? GeneralXMLTools.readObject(reader) : reader.getElementValue();
            } else if ("CellGUIAttr".equals(tagName)) {
                cellGUIAttr = new CellGUIAttr();
                reader.readXMLObject(cellGUIAttr);
            } else if ("CellPageAttr".equals(tagName)) {
                cellPageAttr = new CellPageAttr();
                reader.readXMLObject(cellPageAttr);
            } else if (NameJavaScriptGroup.XML_TAG.equals(tagName)) {
                nameHyperlinkGroup = new NameJavaScriptGroup();
                reader.readXMLObject(nameHyperlinkGroup);
            }
        }
    }

    /**
     * Writes the "C" tag: the common part, then the children of the subclass, then the end.
     */
    public void writeXML(XMLPrintWriter writer) {
        // Column and row are always written. Spans of 1 and a null style are left out and read
        // back as the defaults.
        writer.startTAG("C").attr("c", column).attr("r", row);
        if (columnSpan > 1) {
            writer.attr("cs", columnSpan);
        }
        if (rowSpan > 1) {
            writer.attr("rs", rowSpan);
        }
        if (style != null) {
            // The s attribute is the style's index in the shared style list, resolved through
            // setStyleLater when read.
            writer.attr("s", SynchronizedStyleList.getSynchronizedStyleList().indexOfStyle(style));
        }
        if (value != null) {
            GeneralXMLTools.writeObject(writer, value);
        }
        if (cellGUIAttr != null) {
            cellGUIAttr.writeXML(writer);
        }
        if (cellPageAttr != null) {
            cellPageAttr.writeXML(writer);
        }
        if (nameHyperlinkGroup != null) {
            nameHyperlinkGroup.writeXML(writer);
        }
        writeContentXML(writer);
        writer.end();
    }

    /**
     * Writes the children that only the subclass has.
     */
    protected void writeContentXML(XMLPrintWriter writer) {
    }

    public Object clone() throws CloneNotSupportedException {
        // The shallow copy shares value and style; only the GUI, page and hyperlink attributes are
        // copied.
        AbstractCellElement cloned = (AbstractCellElement) super.clone();
        if (cellGUIAttr != null) {
            cloned.cellGUIAttr = (CellGUIAttr) cellGUIAttr.clone();
        }
        if (cellPageAttr != null) {
            cloned.cellPageAttr = (CellPageAttr) cellPageAttr.clone();
        }
        if (nameHyperlinkGroup != null) {
            cloned.nameHyperlinkGroup = (NameJavaScriptGroup) nameHyperlinkGroup.clone();
        }
        return cloned;
    }

    public CellElement clone(int column, int row, int columnSpan, int rowSpan) throws CloneNotSupportedException {
        AbstractCellElement cloned = (AbstractCellElement) clone();
        cloned.column = column;
        cloned.row = row;
        // Spans go through the setters, so they are raised to at least 1; the position is set as
        // given.
        cloned.setColumnSpan(columnSpan);
        cloned.setRowSpan(rowSpan);
        return cloned;
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + com.fr.stable.ColumnRow.valueOf(column, row) + ":" + value + "]";
    }
}
