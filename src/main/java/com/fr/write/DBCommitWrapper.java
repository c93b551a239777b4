package com.fr.write;

import com.fr.data.VerifyJob;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.write.config.DMLConfig;

import java.sql.Connection;

/**
 * Commits the data of a write report to the database through a DBManipulation.
 */
public class DBCommitWrapper {

    /**
     * Only static helpers; no instances.
     */
    private DBCommitWrapper() {
    }

    /**
     * Writes every result row of the report under DMLReport.KEY of the calculator. Without a given
     * connection, one is opened on the database of dbm, committed and closed here.
     */
    public static void commit2db(Calculator calculator, DBManipulation dbm, Connection conn) throws Exception {
        DMLConfig config = dbm == null ? null : dbm.getDmlConfig();
        // Return before any connection is opened when there is no config, no table or no column,
        // since nothing can be written.
        if (config == null || config.getTable() == null || config.getColumnConfigCount() == 0) {
            return;
        }
        // A connection passed in by the caller stays the caller's: it is never committed, rolled
        // back or closed here.
        boolean own = conn == null;
        if (own) {
            conn = new NameDatabaseConnection(dbm.getDBName(calculator)).createConnection();
            // Auto-commit off, so all rows of this submit commit or roll back together.
            conn.setAutoCommit(false);
        }
        try {
            run(calculator, config, conn);
            if (own) {
                conn.commit();
            }
        } catch (Exception e) {
            if (own) {
                DBUtils.rollback(conn);
            }
            // Rethrown after the rollback so callers still see the failure.
            throw e;
        } finally {
            if (own) {
                DBUtils.closeConnection(conn);
            }
        }
    }

    /**
     * rows[i] is the template cell of column config i, or null when that column is a formula or
     * constant.
     */
    private static void run(Calculator calculator, DMLConfig config, Connection conn) throws Exception {
        int size = config.getColumnConfigCount();
        ColumnRow[] rows = new ColumnRow[size];
        boolean hasCell = false;
        for (int i = 0; i < size; i++) {
            Object value = config.getColumnConfig(i).getColumnValue();
            if (value instanceof ColumnRow) {
                rows[i] = (ColumnRow) value;
                hasCell = true;
            }
        }
        DBWriteAction action = new DBWriteAction(config, conn);
        Object report = calculator.getAttribute(DMLReport.KEY);
        // The config sits in the calculator only while the rows are written; the finally block
        // removes it again.
        calculator.setAttribute(DMLConfig.KEY, config);
        try {
            // With at least one cell column the sheet runs the action once per result row;
            // otherwise, or when the report is no WBProvider, the action runs once.
            if (hasCell && report instanceof WBProvider) {
                ((WBProvider) report).setCurrentColumnRow(rows, null, calculator, action, size);
            } else {
                // Only constants and formulas: one row.
                config.setTotalTimes(1);
                action.run(0, calculator, size);
            }
        } finally {
            calculator.removeAttribute(DMLConfig.KEY);
            // Clears the result cell names the runs read, so a later write never sees them.
            calculator.removeAttribute(VerifyJob.CR_NAME_TAG);
        }
    }
}
