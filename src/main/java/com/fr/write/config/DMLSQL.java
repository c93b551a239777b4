package com.fr.write.config;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds and runs the INSERT, UPDATE and DELETE statements of a DML config; every value goes in
 * as a statement parameter.
 */
class DMLSQL {

    private DMLSQL() {
    }

    /**
     * Inserts the columns the states mark as written, and always the key columns; returns 0
     * without running anything when no column qualifies.
     */
    static int insert(Connection conn, DMLConfig config, Object[] values, int[] states) throws SQLException {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List params = new ArrayList();
        for (int i = 0; i < config.getColumnConfigCount(); i++) {
            if (!config.isWritten(i, states) && !config.getColumnConfig(i).isKey()) {
                continue;
            }
            // A separator comes before every column but the first. params holds one value per
            // column already added, so its size tells whether one was.
            if (params.size() > 0) {
                names.append(", ");
                marks.append(", ");
            }
            names.append(config.getColumnConfig(i).getColumnName());
            marks.append('?');
            params.add(values[i]);
        }
        if (params.isEmpty()) {
            return 0;
        }
        return run(conn, "INSERT INTO " + config.getTable().toSQLName() + " (" + names + ") VALUES (" + marks + ")", params);
    }

    /**
     * Updates the columns that are not keys in the rows matching the key columns; -1 when the
     * config has no key or nothing to set.
     */
    static int update(Connection conn, DMLConfig config, Object[] values, int[] states) throws SQLException {
        StringBuilder set = new StringBuilder();
        List params = new ArrayList();
        for (int i = 0; i < config.getColumnConfigCount(); i++) {
            ColumnConfig cc = config.getColumnConfig(i);
            if (cc.isKey() || !config.isWritten(i, states)) {
                continue;
            }
            if (params.size() > 0) {
                set.append(", ");
            }
            set.append(cc.getColumnName()).append(" = ?");
            params.add(values[i]);
        }
        if (params.isEmpty()) {
            return -1;
        }
        // The key values go into params after the SET values, matching the order of the marks. For
        // example, SET A = ?, B = ? WHERE K = ? binds [A, B, K].
        String where = where(config, values, params);
        // Without a usable key nothing is updated. -1, like "nothing to set", tells the caller no
        // row was matched.
        if (where == null) {
            return -1;
        }
        return run(conn, "UPDATE " + config.getTable().toSQLName() + " SET " + set + where, params);
    }

    /**
     * Deletes the rows matching the key columns; returns 0 and runs nothing when there is no key
     * column or a key is null.
     */
    static int delete(Connection conn, DMLConfig config, Object[] values) throws SQLException {
        List params = new ArrayList();
        String where = where(config, values, params);
        if (where == null) {
            return 0;
        }
        return run(conn, "DELETE FROM " + config.getTable().toSQLName() + where, params);
    }

    /**
     * The WHERE clause on the key columns, its values added to params; null without key columns
     * or when a key has no value (a new row, matching nothing yet).
     */
    private static String where(DMLConfig config, Object[] values, List params) {
        StringBuilder where = new StringBuilder();
        for (int i = 0; i < config.getColumnConfigCount(); i++) {
            ColumnConfig cc = config.getColumnConfig(i);
            if (!cc.isKey()) {
                continue;
            }
            // The whole clause is dropped, not just this key, so no statement runs on part of the
            // key.
            if (values[i] == null) {
                return null;
            }
            where.append(where.length() == 0 ? " WHERE " : " AND ");
            where.append(cc.getColumnName()).append(" = ?");
            params.add(values[i]);
        }
        return where.length() == 0 ? null : where.toString();
    }

    /**
     * Binds params in list order from index 1, as JDBC counts. The statement is closed even when
     * binding or executing fails.
     */
    private static int run(Connection conn, String sql, List params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < params.size(); i++) {
                Object value = params.get(i);
                // A plain java.util.Date has no standard JDBC mapping, so it becomes a Timestamp
                // with the same milliseconds. The java.sql subclasses are passed as they are.
                if (value instanceof java.util.Date && !(value instanceof java.sql.Date
                        || value instanceof java.sql.Time || value instanceof java.sql.Timestamp)) {
                    value = new java.sql.Timestamp(((java.util.Date) value).getTime());
                }
                if (value == null) {
                    // No column type is known here, so the null is bound as Types.NULL.
                    ps.setNull(i + 1, java.sql.Types.NULL);
                } else {
                    ps.setObject(i + 1, value);
                }
            }
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }
}
