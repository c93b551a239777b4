package com.fr.report.cell.cellattr;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The page breaks around a cell and whether the cell may be cut by a page break.
 */
public class CellPageAttr implements XMLable {

    /** the attribute of cells that set none */
    public static final CellPageAttr DEFAULT_CELLPAGEATTR = new CellPageAttr();

    private boolean pageBeforeRow = false;
    private boolean pageAfterRow = false;
    private boolean pageBeforeColumn = false;
    private boolean pageAfterColumn = false;
    private boolean canBreakOnPaginate = true;

    public CellPageAttr() {
    }

    public boolean isPageBeforeRow() {
        return pageBeforeRow;
    }

    public boolean isPageAfterRow() {
        return pageAfterRow;
    }

    public void setPageAfterRow(boolean pageAfterRow) {
        this.pageAfterRow = pageAfterRow;
    }

    public boolean isPageBeforeColumn() {
        return pageBeforeColumn;
    }

    public boolean isPageAfterColumn() {
        return pageAfterColumn;
    }

    public void setPageAfterColumn(boolean pageAfterColumn) {
        this.pageAfterColumn = pageAfterColumn;
    }

    public boolean isCanBreakOnPaginate() {
        return canBreakOnPaginate;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            pageBeforeRow = reader.getAttrAsBoolean("pageBeforeRow", false);
            pageAfterRow = reader.getAttrAsBoolean("pageAfterRow", false);
            pageBeforeColumn = reader.getAttrAsBoolean("pageBeforeColumn", false);
            pageAfterColumn = reader.getAttrAsBoolean("pageAfterColumn", false);
            // These defaults match the field initialisers, which writeXML relies on when it leaves
            // attributes out.
            canBreakOnPaginate = reader.getAttrAsBoolean("canBreakOnPaginate", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // An attribute equal to the default writes no tag at all; on reading, the field
        // initialisers then stay in place.
        if (equals(DEFAULT_CELLPAGEATTR)) {
            return;
        }
        writer.startTAG("CellPageAttr");
        if (pageBeforeRow) {
            writer.attr("pageBeforeRow", true);
        }
        if (pageAfterRow) {
            writer.attr("pageAfterRow", true);
        }
        if (pageBeforeColumn) {
            writer.attr("pageBeforeColumn", true);
        }
        if (pageAfterColumn) {
            writer.attr("pageAfterColumn", true);
        }
        if (!canBreakOnPaginate) {
            writer.attr("canBreakOnPaginate", false);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // All fields are booleans, so the shallow copy shares nothing.
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof CellPageAttr)) {
            return false;
        }
        CellPageAttr o = (CellPageAttr) obj;
        return pageBeforeRow == o.pageBeforeRow && pageAfterRow == o.pageAfterRow
                && pageBeforeColumn == o.pageBeforeColumn && pageAfterColumn == o.pageAfterColumn
                && canBreakOnPaginate == o.canBreakOnPaginate;
    }

    public int hashCode() {
        // Each flag has its own bit, so every combination hashes differently. For example, the
        // default (only canBreakOnPaginate set) gives 16, and adding a page after the row gives
        // 18.
        return (pageBeforeRow ? 1 : 0) + (pageAfterRow ? 2 : 0) + (pageBeforeColumn ? 4 : 0)
                + (pageAfterColumn ? 8 : 0) + (canBreakOnPaginate ? 16 : 0);
    }
}
