package com.fr.write.config;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.DBManipulation;

/**
 * One column of a built-in submit: the column name, the value written to it (a cell, a formula or
 * a constant), whether it is a key column, and whether it is written only when its cell changed.
 */
public class ColumnConfig implements XMLable {
    public static final String XML_TAG = "ColumnConfig";

    private String columnName;
    private Object columnValue;
    private boolean isKey;
    /**
     * When true, the column is left out of rows whose cell state is 0 (unchanged); see
     * DMLConfig.isWritten.
     */
    private boolean skipUnmodified;

    public ColumnConfig() {
    }

    public ColumnConfig(String columnName, Object columnValue, boolean isKey, boolean skipUnmodified) {
        this.columnName = columnName;
        this.columnValue = columnValue;
        this.isKey = isKey;
        this.skipUnmodified = skipUnmodified;
    }

    public String getColumnName() {
        return columnName;
    }

    public Object getColumnValue() {
        return columnValue;
    }

    public void setColumnValue(Object columnValue) {
        this.columnValue = columnValue;
    }

    public boolean isKey() {
        return isKey;
    }

    public boolean isSkipUnmodified() {
        return skipUnmodified;
    }

    public void readXML(XMLableReader reader) {
        // The attribute event carries everything: the name and flags are attributes, and
        // readColumnValue reads the value from the child elements.
        if (reader.isAttr()) {
            // A missing name reads as null; missing flags read as false.
            columnName = reader.getAttrAsString("name", null);
            isKey = reader.getAttrAsBoolean("isKey", false);
            skipUnmodified = reader.getAttrAsBoolean("skipUnmodified", false);
            columnValue = DBManipulation.readColumnValue(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // A null name writes no attribute and reads back as null.
        if (columnName != null) {
            writer.attr("name", columnName);
        }
        writer.attr("isKey", isKey).attr("skipUnmodified", skipUnmodified);
        DBManipulation.writeColumnValue(writer, columnValue);
    }

    public Object clone() throws CloneNotSupportedException {
        ColumnConfig cloned = (ColumnConfig) super.clone();
        // Only a formula value is cloned. A ColumnRow or constant value is shared with the clone.
        if (columnValue instanceof com.fr.base.BaseFormula) {
            cloned.columnValue = ((com.fr.base.BaseFormula) columnValue).clone();
        }
        return cloned;
    }

    public String toString() {
        return columnName + "=" + columnValue + (isKey ? "(key)" : "");
    }
}
