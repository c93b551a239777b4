package com.fr.write.config;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Writes each row by its state: a deleted row is deleted by its key columns, an unchanged row is
 * left alone, any other row is updated by its key columns, or inserted when no row matches.
 */
public class IntelliDMLConfig extends DMLConfig {

    public IntelliDMLConfig() {
    }

    public int write(Connection conn, Object[] values, int[] states, boolean deleted) throws SQLException {
        if (deleted) {
            return DMLSQL.delete(conn, this, values);
        }
        if (!isChanged(states)) {
            return 0;
        }
        // update gives -1 with no key or nothing to set, and 0 when no row matches. In both cases
        // the row is inserted instead.
        int count = DMLSQL.update(conn, this, values, states);
        if (count > 0) {
            return count;
        }
        return DMLSQL.insert(conn, this, values, states);
    }

    /**
     * A row is unchanged when it has cell columns (state 0 or more) and all of them are 0; a row
     * without cell columns (state -1 only) is always written.
     */
    private boolean isChanged(int[] states) {
        boolean hasCell = false;
        // One changed cell column is enough, and the loop stops there. A state of -1 counts
        // neither as changed nor as a cell.
        for (int i = 0; i < states.length; i++) {
            if (states[i] > 0) {
                return true;
            }
            hasCell = hasCell || states[i] == 0;
        }
        return !hasCell;
    }
}
