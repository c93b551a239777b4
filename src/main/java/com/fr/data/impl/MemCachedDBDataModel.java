package com.fr.data.impl;

import com.fr.data.core.db.DBUtils;
import com.fr.general.FRLogManager;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of an SQL query, read all at once on first use and kept in memory. The values of
 * the query are bound as JDBC parameters; the query run is declared to the log of the current
 * execution.
 */
public class MemCachedDBDataModel implements DataModel {
    private Connection database;
    private String sql;
    private Object[] values;

    private String[] columnNames;
    private List<Object[]> rows;

    /**
     * @param values the values of the '?' of the query, in order
     */
    public MemCachedDBDataModel(Connection database, String sql, Object[] values) {
        this.database = database;
        this.sql = sql;
        this.values = values == null ? new Object[0] : values;
    }

    /**
     * Non-null rows mark the model as loaded. Being synchronized with release, a load and a
     * release never interleave.
     */
    private synchronized void load() throws TableDataException {
        if (rows != null) {
            return;
        }
        if (database == null) {
            throw new TableDataException("No database connection for query: " + sql);
        }
        java.sql.Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = database.createConnection();
            // The query is declared before it is prepared, so it is logged even when preparing
            // fails.
            FRLogManager.declareSQL(sql);
            ps = conn.prepareStatement(sql);
            // JDBC parameters count from 1. There must be one value per '?' of the query.
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            rs = ps.executeQuery();
            String[] names = DBUtils.columnNames(rs.getMetaData());
            List<Object[]> list = new ArrayList<Object[]>();
            while (rs.next()) {
                Object[] row = new Object[names.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                list.add(row);
            }
            // Both fields are set only after every row is read, so a failure leaves the model
            // unloaded and the next call runs the query again.
            columnNames = names;
            rows = list;
        } catch (Exception e) {
            // Every failure becomes a TableDataException carrying the query.
            throw new TableDataException(e.getMessage() + " (query: " + sql + ")", e);
        } finally {
            // Closed in the reverse order of opening, on success and failure alike.
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(ps);
            DBUtils.closeConnection(conn);
        }
    }

    public int getColumnCount() throws TableDataException {
        load();
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        load();
        if (columnIndex < 0 || columnIndex >= columnNames.length) {
            return null;
        }
        return columnNames[columnIndex];
    }

    public int getRowCount() throws TableDataException {
        load();
        return rows.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        load();
        if (rowIndex < 0 || rowIndex >= rows.size() || columnIndex < 0 || columnIndex >= columnNames.length) {
            return null;
        }
        return rows.get(rowIndex)[columnIndex];
    }

    /**
     * Drops the cached rows: the next use runs the query again.
     */
    public synchronized void release() {
        rows = null;
        columnNames = null;
    }
}
