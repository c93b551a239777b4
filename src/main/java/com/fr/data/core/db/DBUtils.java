package com.fr.data.core.db;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.Connection;
import com.fr.general.FRLogger;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;

/**
 * Helpers over JDBC: closing, committing and reading the structure of tables and queries.
 */
public class DBUtils {

    private DBUtils() {
    }

    /**
     * The names of the columns of the query sql, read without fetching rows; an empty array when
     * the query fails.
     */
    public static String[] checkInColumnNames(java.sql.Connection conn, Dialect dialect, String sql) {
        if (conn == null || sql == null) {
            return new String[0];
        }
        // With no dialect, one is made from the product name of the connection, which costs a
        // metadata call.
        if (dialect == null) {
            dialect = DialectFactory.generateDialect(conn);
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // The dialect wraps the query so that it returns no rows; only the metadata of the
            // result is read.
            ps = conn.prepareStatement(dialect.emptyQuery(sql));
            rs = ps.executeQuery();
            return columnNames(rs.getMetaData());
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return new String[0];
        } finally {
            closeResultSet(rs);
            closeStatement(ps);
        }
    }

    /**
     * The labels of the columns of a result.
     */
    public static String[] columnNames(ResultSetMetaData meta) throws SQLException {
        String[] names = new String[meta.getColumnCount()];
        for (int i = 0; i < names.length; i++) {
            // JDBC numbers columns from 1. The label is the alias given with AS, when there is
            // one.
            names[i] = meta.getColumnLabel(i + 1);
        }
        return names;
    }

    /**
     * Whether the database of the connection has the table (name compared as given, in upper
     * and in lower case).
     */
    public static boolean isExsitedTable(Connection connection, String table) {
        if (connection == null || table == null) {
            return false;
        }
        java.sql.Connection conn = null;
        try {
            // The connection opened here is closed here; the java.sql.Connection overload leaves
            // closing to its caller.
            conn = connection.createConnection();
            return isExsitedTable(conn, table);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return false;
        } finally {
            closeConnection(conn);
        }
    }

    /**
     * Whether the database has the table.
     */
    public static boolean isExsitedTable(java.sql.Connection conn, String table) throws SQLException {
        DatabaseMetaData meta = conn.getMetaData();
        // Databases keep unquoted names in differing cases, so the name is tried as given, then in
        // upper, then in lower case, and the first hit wins. The table must not be null here.
        String[] names = {table, table.toUpperCase(), table.toLowerCase()};
        for (int i = 0; i < names.length; i++) {
            // Null catalog and schema match any. The name is a pattern, so "_" and "%" in it match
            // other characters.
            ResultSet rs = meta.getTables(null, null, names[i], null);
            try {
                if (rs.next()) {
                    return true;
                }
            } finally {
                // Each result set is closed, even on the early return.
                closeResultSet(rs);
            }
        }
        return false;
    }

    /**
     * The close helpers take null and log failures instead of throwing, so in a finally block they
     * do not hide the first exception.
     */
    public static void closeConnection(java.sql.Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public static void closeStatement(Statement statement) {
        if (statement != null) {
            try {
                statement.close();
            } catch (SQLException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public static void closeResultSet(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * Rolls the connection back when it is not in auto-commit mode.
     */
    public static void rollback(java.sql.Connection conn) {
        if (conn == null) {
            return;
        }
        try {
            // JDBC refuses a rollback in auto-commit mode, hence the check.
            if (!conn.isClosed() && !conn.getAutoCommit()) {
                conn.rollback();
            }
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Commits and closes every connection among the values of the map.
     */
    public static void commitConnections(Map connections) {
        if (connections == null) {
            return;
        }
        Iterator it = connections.values().iterator();
        while (it.hasNext()) {
            Object value = it.next();
            if (!(value instanceof java.sql.Connection)) {
                continue;
            }
            java.sql.Connection conn = (java.sql.Connection) value;
            try {
                if (!conn.isClosed() && !conn.getAutoCommit()) {
                    conn.commit();
                }
            } catch (SQLException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            } finally {
                // Each connection is closed even when its commit fails. The failure is only
                // logged, and the other connections are still committed.
                closeConnection(conn);
            }
        }
    }
}
