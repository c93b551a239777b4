package com.fr.general.data;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The column of a table data that a cell shows: by name, or by number written "#n" (from 1).
 */
public class TableDataColumn implements Cloneable {
    private String name;
    private int index = -1;

    private TableDataColumn(String name, int index) {
        this.name = name;
        this.index = index;
    }

    /**
     * The column of that name; "#3" is the third column.
     */
    public static TableDataColumn createColumn(String name) {
        // Only "#" followed by digits counts as a number, so "#3" gives index 2 and a name like
        // "#x" stays a name.
        if (name != null && name.matches("#\\d+")) {
            return new TableDataColumn(null, Integer.parseInt(name.substring(1)) - 1);
        }
        return new TableDataColumn(name, -1);
    }

    /**
     * The name of the column as written: its name, or "#n".
     */
    public static String getColumnName(TableDataColumn column) {
        if (column == null) {
            return null;
        }
        // A null name means the column was given by number; the 0-based index is written 1-based,
        // so index 2 writes "#3" and reads back the same.
        return column.name != null ? column.name : "#" + (column.index + 1);
    }

    /**
     * Reads the column from the attribute columnName of the current node.
     */
    public static TableDataColumn readXML(XMLableReader reader) {
        String name = reader.getAttrAsString("columnName", null);
        // A missing attribute gives a null column, which writeXML writes as no attribute.
        return name == null ? null : createColumn(name);
    }

    /**
     * Writes the column as the attribute columnName of the open node.
     */
    public static void writeXML(XMLPrintWriter writer, TableDataColumn column) {
        if (column != null) {
            writer.attr("columnName", getColumnName(column));
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        // Two columns are equal when they write the same name, and hashCode hashes that same
        // string, so the two stay consistent.
        return o instanceof TableDataColumn && String.valueOf(getColumnName(this)).equals(getColumnName((TableDataColumn) o));
    }

    public int hashCode() {
        return String.valueOf(getColumnName(this)).hashCode();
    }

    public String toString() {
        return getColumnName(this);
    }
}
