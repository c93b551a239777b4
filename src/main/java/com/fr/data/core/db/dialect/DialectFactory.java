package com.fr.data.core.db.dialect;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Gives the dialect of a database connection.
 */
public class DialectFactory {

    private DialectFactory() {
    }

    /**
     * The dialect of the database of the connection (a generic one when it cannot be known).
     */
    public static Dialect generateDialect(Connection connection) {
        String name = "";
        if (connection != null) {
            try {
                name = connection.getMetaData().getDatabaseProductName();
            } catch (SQLException e) {
                // A failing metadata call gives the generic dialect rather than failing the
                // caller.
                name = "";
            }
        }
        // The driver may give a null product name, hence the check. Oracle gets an empty query
        // with no alias on the derived table.
        if (name != null && name.toLowerCase().contains("oracle")) {
            return new Dialect(name) {
                public String emptyQuery(String sql) {
                    return "select * from (" + sql + ") where 1 = 0";
                }
            };
        }
        return new Dialect(name);
    }
}
