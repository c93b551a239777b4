package com.fr.write.config;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Inserts every row that is not deleted into the table.
 */
public class InsertConfig extends DMLConfig {

    public InsertConfig() {
    }

    /**
     * A deleted row writes nothing; every other row is inserted, whatever its states.
     */
    public int write(Connection conn, Object[] values, int[] states, boolean deleted) throws SQLException {
        if (deleted) {
            return 0;
        }
        return DMLSQL.insert(conn, this, values, states);
    }
}
