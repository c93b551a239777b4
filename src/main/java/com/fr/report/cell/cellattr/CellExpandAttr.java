package com.fr.report.cell.cellattr;

import com.fr.general.ComparatorUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a template cell expands: its direction and its left and up parent cells.
 */
public class CellExpandAttr implements XMLable {

    public static final String XML_TAG = "Expand";

    /** expands downwards */
    public static final byte TOP_TO_BOTTOM = 0;
    /** expands to the right */
    public static final byte LEFT_TO_RIGHT = 1;
    /** does not expand */
    public static final byte NONE = 2;

    private byte direction = TOP_TO_BOTTOM;
    private ColumnRow leftParentColumnRow;
    private ColumnRow upParentColumnRow;
    // a default parent is the one the engine finds by itself
    private boolean leftParentDefault = true;
    private boolean upParentDefault = true;
    private String sortFormula;
    // 0 keeps the order of the results, 1 sorts them ascending, 2 descending
    private int order = 0;

    public CellExpandAttr() {
    }

    public byte getDirection() {
        return direction;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public ColumnRow getLeftParentColumnRow() {
        return leftParentColumnRow;
    }

    public void setLeftParentColumnRow(ColumnRow leftParentColumnRow) {
        this.leftParentColumnRow = leftParentColumnRow;
    }

    public ColumnRow getUpParentColumnRow() {
        return upParentColumnRow;
    }

    public void setUpParentColumnRow(ColumnRow upParentColumnRow) {
        this.upParentColumnRow = upParentColumnRow;
    }

    public boolean isLeftParentDefault() {
        return leftParentDefault;
    }

    public boolean isUpParentDefault() {
        return upParentDefault;
    }

    /**
     * The formula the expanded results are sorted by; null when they are not sorted.
     */
    public String getSortFormula() {
        return sortFormula;
    }

    /**
     * How the results are sorted by the sort formula: 0 not sorted, 1 ascending, 2 descending.
     */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The direction is stored as an int and narrowed to a byte; a missing attribute means
            // top to bottom.
            direction = (byte) reader.getAttrAsInt("dir", TOP_TO_BOTTOM);
            leftParentDefault = reader.getAttrAsBoolean("leftParentDefault", true);
            upParentDefault = reader.getAttrAsBoolean("upParentDefault", true);
            String left = reader.getAttrAsString("left", null);
            // A missing or empty parent reference means no parent is set.
            leftParentColumnRow = StringUtils.isEmpty(left) ? null : ColumnRow.valueOf(left);
            String up = reader.getAttrAsString("up", null);
            upParentColumnRow = StringUtils.isEmpty(up) ? null : ColumnRow.valueOf(up);
            order = reader.getAttrAsInt("order", 0);
        } else if (reader.isChildNode() && "SortFormula".equals(reader.getTagName())) {
            sortFormula = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Only non-default values are written. The defaults in readXML must stay equal to the
        // field initialisers, so that an omitted attribute reads back the same.
        writer.startTAG(XML_TAG).attr("dir", direction);
        if (!leftParentDefault) {
            writer.attr("leftParentDefault", false);
        }
        if (leftParentColumnRow != null) {
            writer.attr("left", leftParentColumnRow.toString());
        }
        if (!upParentDefault) {
            writer.attr("upParentDefault", false);
        }
        if (upParentColumnRow != null) {
            writer.attr("up", upParentColumnRow.toString());
        }
        if (order != 0) {
            writer.attr("order", order);
        }
        if (sortFormula != null) {
            // The sort formula is a child element, read in the child-node branch of readXML rather
            // than with the attributes.
            writer.startTAG("SortFormula").textNode(sortFormula).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the parent ColumnRows and the formula string are shared with the clone.
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof CellExpandAttr)) {
            return false;
        }
        CellExpandAttr other = (CellExpandAttr) obj;
        return direction == other.direction && order == other.order
                && leftParentDefault == other.leftParentDefault && upParentDefault == other.upParentDefault
                && ComparatorUtils.equals(leftParentColumnRow, other.leftParentColumnRow)
                && ComparatorUtils.equals(upParentColumnRow, other.upParentColumnRow)
                && ComparatorUtils.equals(sortFormula, other.sortFormula);
    }

    public int hashCode() {
        // Direction alone is used, a field that equals compares, so equal attributes always get
        // equal hashes.
        return direction;
    }
}
