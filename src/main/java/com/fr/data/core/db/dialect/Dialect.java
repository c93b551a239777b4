package com.fr.data.core.db.dialect;

/**
 * What differs between the databases in the SQL the program writes.
 */
public class Dialect {
    private String name;

    public Dialect(String name) {
        this.name = name;
    }

    /**
     * A query with the columns of the query sql and no row.
     */
    public String emptyQuery(String sql) {
        // Many databases require an alias on a derived table, hence fr_t; DialectFactory gives
        // Oracle the form without it. "1 = 0" keeps the result empty, so only column metadata
        // comes back.
        return "select * from (" + sql + ") fr_t where 1 = 0";
    }

    /**
     * The SQL type name of a java.sql.Types column of that size.
     */
    public String columnType(int sqlType, int size) {
        switch (sqlType) {
            case java.sql.Types.BIGINT:
                return "BIGINT";
            case java.sql.Types.INTEGER:
            case java.sql.Types.SMALLINT:
            case java.sql.Types.TINYINT:
                return "INTEGER";
            case java.sql.Types.DOUBLE:
            case java.sql.Types.FLOAT:
            case java.sql.Types.REAL:
                return "DOUBLE PRECISION";
            case java.sql.Types.DECIMAL:
            case java.sql.Types.NUMERIC:
                // The scale is always 4. A size of 0 or less gives DECIMAL(18, 4); size 10 gives
                // DECIMAL(10, 4).
                return "DECIMAL(" + (size > 0 ? size : 18) + ", 4)";
            case java.sql.Types.DATE:
                return "DATE";
            case java.sql.Types.TIMESTAMP:
                return "TIMESTAMP";
            case java.sql.Types.BOOLEAN:
            case java.sql.Types.BIT:
                return "BOOLEAN";
            case java.sql.Types.LONGVARCHAR:
            case java.sql.Types.CLOB:
                return longTextType();
            default:
                // Every other type, CHAR and VARCHAR among them, becomes text; a size of 0 or less
                // gives VARCHAR(255).
                return "VARCHAR(" + (size > 0 ? size : 255) + ")";
        }
    }

    /**
     * The type of long texts.
     */
    protected String longTextType() {
        // The product name is matched by substring, ignoring case; a null or unknown name gives
        // CLOB.
        String n = name == null ? "" : name.toLowerCase();
        if (n.contains("mysql")) {
            return "LONGTEXT";
        }
        if (n.contains("sql server") || n.contains("postgres") || n.contains("sqlite")) {
            return "TEXT";
        }
        return "CLOB";
    }
}
