package com.fr.data.dao;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A DAO manager over JDBC: the tables of the mapped classes live in the database of the
 * properties.
 */
public class JDBCDataAccessObjectOperator implements DataAccessObjectOperator {
    private DatabaseAccessObjectProperties properties;

    public JDBCDataAccessObjectOperator(DatabaseAccessObjectProperties properties) {
        this.properties = properties;
    }

    public DataAccessObjectSession startSession() {
        return new JDBCDAOSession(this);
    }

    /**
     * The mapping of the class, null when it is not mapped.
     */
    public ObjectTableMapper getMapper(Class cls) {
        // A class mapped exactly wins first; only then is the first mapper, in array order, whose
        // class is a supertype of cls taken. A subclass with no mapper of its own thus uses its
        // parent's.
        ObjectTableMapper[] mappers = properties.getAllObjTableMappers();
        for (int i = 0; i < mappers.length; i++) {
            if (mappers[i].getClassType() == cls) {
                return mappers[i];
            }
        }
        for (int i = 0; i < mappers.length; i++) {
            if (mappers[i].getClassType().isAssignableFrom(cls)) {
                return mappers[i];
            }
        }
        return null;
    }

    /**
     * Opens a JDBC connection to the database of the properties.
     */
    public Connection createConnection() throws Exception {
        com.fr.data.impl.Connection database = properties.createDatabaseConnection();
        // A null database gives an SQLException naming the properties class, not a
        // NullPointerException later.
        if (database == null) {
            throw new SQLException("No database for " + properties.getClass().getName());
        }
        return database.createConnection();
    }

    public void checkTables() throws Exception {
        // The connection is opened here and closed even when a table creation throws.
        Connection conn = createConnection();
        try {
            checkTables(conn);
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    /**
     * Creates the missing tables through the given connection, which stays open.
     */
    public void checkTables(Connection conn) throws Exception {
        Dialect dialect = DialectFactory.generateDialect(conn);
        ObjectTableMapper[] mappers = properties.getAllObjTableMappers();
        for (int i = 0; i < mappers.length; i++) {
            // Tables are created one at a time; an exception from one ends the loop, so the later
            // mappers get no table.
            if (!DBUtils.isExsitedTable(conn, mappers[i].getTable().getName())) {
                createTable(conn, dialect, mappers[i]);
            }
        }
    }

    private void createTable(Connection conn, Dialect dialect, ObjectTableMapper mapper) throws SQLException {
        FieldColumnMapper[] fields = mapper.getFieldColumnMappers();
        // Columns come in mapper order. Each unique key is added as a table constraint of the same
        // statement.
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(mapper.getTable().toSQLName()).append(" (");
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(fields[i].columnDefinition(dialect));
        }
        String[][] uniqueKeys = mapper.getUniqueKeys();
        for (int i = 0; i < uniqueKeys.length; i++) {
            sql.append(", UNIQUE (").append(columns(mapper, uniqueKeys[i])).append(')');
        }
        sql.append(')');
        Statement st = conn.createStatement();
        try {
            st.executeUpdate(sql.toString());
            String[][] indexKeys = mapper.getIndexKeys();
            for (int i = 0; i < indexKeys.length; i++) {
                // Indexes are made only together with a new table, never on an existing one. Names
                // are the table name plus "_I" and the key's position: a table T with two index
                // keys gets T_I0 and T_I1.
                st.executeUpdate("CREATE INDEX " + mapper.getTable().getName() + "_I" + i + " ON "
                        + mapper.getTable().toSQLName() + " (" + columns(mapper, indexKeys[i]) + ")");
            }
        } finally {
            DBUtils.closeStatement(st);
        }
    }

    /**
     * Each field name becomes its column name. A name with no mapper is put in as it stands.
     */
    private static String columns(ObjectTableMapper mapper, String[] fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            FieldColumnMapper m = mapper.getMapper(fields[i]);
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(m == null ? fields[i] : m.getColumnName());
        }
        return sb.toString();
    }
}
