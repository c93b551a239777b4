package com.fr.write.config;

import com.fr.data.core.db.dml.Table;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * How a built-in submit writes one result row into a table: the table, its columns, and the
 * statements run for a row (see {@link #write}).
 * While the rows are written, the calculator holds this config under KEY and the progress under
 * P_TAG.
 */
public abstract class DMLConfig implements XMLable {
    public static final CalculatorKey KEY = CalculatorKey.createKey("DMLConfig");
    public static final CalculatorKey P_TAG = CalculatorKey.createKey("ProcessPercent");

    private Table table;
    private List<ColumnConfig> columnConfigList = new ArrayList<ColumnConfig>();
    /**
     * Number of runs of the write; DBCommitWrapper sets it to 1 when only constants and formulas
     * are written.
     */
    private int totalTimes = 0;

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public void addColumnConfig(ColumnConfig columnConfig) {
        // Order matters: in write, column config i gets values[i] and states[i].
        columnConfigList.add(columnConfig);
    }

    public ColumnConfig getColumnConfig(int index) {
        return columnConfigList.get(index);
    }

    public int getColumnConfigCount() {
        return columnConfigList.size();
    }

    public void setTotalTimes(int totalTimes) {
        this.totalTimes = totalTimes;
    }

    /**
     * Writes one row. values[i] is the value of column config i, states[i] its cell state
     * (0 unchanged, 1 inserted, 2 modified, 3 deleted, -1 for a column that is no cell); deleted tells whether the row was
     * deleted by the user.
     *
     * @return the number of rows changed in the table
     */
    public abstract int write(Connection conn, Object[] values, int[] states, boolean deleted) throws SQLException;

    /**
     * Whether column i is written for a row with the given state.
     */
    protected boolean isWritten(int i, int[] states) {
        // A column is written unless it skips unmodified values and its state is 0. Example: a
        // skipping column with state 2 is written and with state 0 it is left out. A non-cell
        // column has -1, so it is always written.
        return !getColumnConfig(i).isSkipUnmodified() || states[i] != 0;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Table".equals(tag)) {
                String name = reader.getAttrAsString("name", null);
                if (name != null) {
                    // A Table element without a name leaves the current table as it is.
                    table = new Table(reader.getAttrAsString("schema", null), name);
                }
            } else if (ColumnConfig.XML_TAG.equals(tag)) {
                ColumnConfig columnConfig = new ColumnConfig();
                reader.readXMLObject(columnConfig);
                // Columns are appended in file order, and that order gives their index.
                addColumnConfig(columnConfig);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (table != null) {
            writer.startTAG("Table");
            if (table.getSchema() != null) {
                writer.attr("schema", table.getSchema());
            }
            writer.attr("name", table.getName()).end();
        }
        for (int i = 0; i < columnConfigList.size(); i++) {
            writer.startTAG(ColumnConfig.XML_TAG);
            columnConfigList.get(i).writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        DMLConfig cloned = (DMLConfig) super.clone();
        // A new list of cloned columns, so changing or adding columns on the clone leaves this
        // config alone. The table is shared.
        cloned.columnConfigList = new ArrayList<ColumnConfig>();
        for (int i = 0; i < columnConfigList.size(); i++) {
            cloned.columnConfigList.add((ColumnConfig) columnConfigList.get(i).clone());
        }
        return cloned;
    }

    public String toString() {
        return (table == null ? "" : table.toSQLName()) + columnConfigList;
    }
}
