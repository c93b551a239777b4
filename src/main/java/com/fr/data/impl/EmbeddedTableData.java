package com.fr.data.impl;

import com.fr.data.AbstractParameterTableData;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A table data whose rows are kept in the template (or configuration) itself.
 */
public class EmbeddedTableData extends AbstractParameterTableData {
    private List<String> columnNames = new ArrayList<String>();
    private List<List<Object>> rows = new ArrayList<List<Object>>();

    public void addColumn(String name) {
        columnNames.add(name);
        // Existing rows get null in the new column, so every row keeps one value per column.
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).add(null);
        }
    }

    /**
     * Adds a row; missing values are null, extra ones are dropped.
     */
    public void addRow(Object[] values) {
        List<Object> row = new ArrayList<Object>();
        for (int i = 0; i < columnNames.size(); i++) {
            // A row's width is fixed to the column count at the time it is added.
            row.add(values != null && i < values.length ? values[i] : null);
        }
        rows.add(row);
    }

    public DataModel createDataModel(Calculator calculator) {
        // The model works on copies of the names and rows, so later edits here don't show in it,
        // and its release clears only its copy. Cell values are shared.
        final String[] names = columnNames.toArray(new String[columnNames.size()]);
        final List<Object[]> data = new ArrayList<Object[]>();
        for (int i = 0; i < rows.size(); i++) {
            data.add(rows.get(i).toArray());
        }
        return new DataModel() {
            public int getColumnCount() {
                return names.length;
            }

            public String getColumnName(int columnIndex) {
                // Out-of-range indexes give null instead of an exception.
                return columnIndex < 0 || columnIndex >= names.length ? null : names[columnIndex];
            }

            public int getRowCount() {
                return data.size();
            }

            public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
                if (rowIndex < 0 || rowIndex >= data.size() || columnIndex < 0 || columnIndex >= names.length) {
                    return null;
                }
                return data.get(rowIndex)[columnIndex];
            }

            public void release() {
                data.clear();
            }
        };
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("Column".equals(tagName)) {
            // Columns must be read before rows: a row is cut to the columns known when it is read.
            // writeXML writes all columns first for this.
            addColumn(reader.getAttrAsString("name", ""));
        } else if ("Row".equals(tagName)) {
            final List<Object> values = new ArrayList<Object>();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "V".equals(r.getTagName())) {
                        // Values come back as element text, so their original types are not kept.
                        values.add(r.getElementValue());
                    }
                }
            });
            addRow(values.toArray());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        for (int i = 0; i < columnNames.size(); i++) {
            writer.startTAG("Column").attr("name", columnNames.get(i)).end();
        }
        for (int i = 0; i < rows.size(); i++) {
            writer.startTAG("Row");
            List<Object> row = rows.get(i);
            for (int j = 0; j < row.size(); j++) {
                // A null value is written as empty text, the same as an empty string.
                writer.startTAG("V").textNode(row.get(j) == null ? "" : row.get(j).toString()).end();
            }
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // The column and row lists are copied; cell values are shared.
        EmbeddedTableData cloned = (EmbeddedTableData) super.clone();
        cloned.columnNames = new ArrayList<String>(columnNames);
        cloned.rows = new ArrayList<List<Object>>();
        for (int i = 0; i < rows.size(); i++) {
            cloned.rows.add(new ArrayList<Object>(rows.get(i)));
        }
        return cloned;
    }
}
