package com.fr.record;

import com.fr.data.core.db.DBUtils;
import com.fr.general.DeclareRecordType;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The tables of the log records: executions (fr_exerecord), exports (fr_exprecord) and prints
 * (fr_ptrecord). Each row is one record: the template, the type of the operation, what was
 * recorded with it and when.
 */
public class RecordTables {

    public static final String EXECUTE_TABLE = "fr_exerecord";
    public static final String EXPORT_TABLE = "fr_exprecord";
    public static final String PRINT_TABLE = "fr_ptrecord";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TEMPLATE = "tname";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_INFO = "info";
    public static final String COLUMN_TIME = "logtime";
    /**
     * The column of the kind of operation in the detail query: exe, exp or prt.
     */
    public static final String COLUMN_KIND = "optype";

    /**
     * Tables are created and searched by tableOfKind in this order.
     */
    private static final String[] TABLES = {EXECUTE_TABLE, EXPORT_TABLE, PRINT_TABLE};

    /**
     * Creates the record tables that the database behind conn does not have yet.
     */
    public void generatorModuleTables(Connection conn) throws SQLException {
        for (int i = 0; i < TABLES.length; i++) {
            // Only absent tables are created; an existing table is left as it is, whatever its
            // columns.
            if (DBUtils.isExsitedTable(conn, TABLES[i])) {
                continue;
            }
            Statement st = conn.createStatement();
            try {
                // The info width, 4000, is the MAX_INFO_LENGTH that DBRecordXManager cuts info to
                // before inserting.
                st.executeUpdate("create table " + TABLES[i] + " ("
                        + COLUMN_ID + " bigint auto_increment primary key, "
                        + COLUMN_TEMPLATE + " varchar(1024), "
                        + COLUMN_TYPE + " varchar(64), "
                        + COLUMN_INFO + " varchar(4000), "
                        + COLUMN_TIME + " timestamp)");
            } finally {
                DBUtils.closeStatement(st);
            }
        }
    }

    /**
     * The table a record of the type is kept in: prints, exports, else executions.
     */
    public static String tableOf(DeclareRecordType type) {
        // A null type gets an empty name and so falls to the execution table. Matching is by the
        // prefix of the constant name: a name starting with PRINT_ goes to prints.
        String name = type == null ? "" : type.name();
        if (name.startsWith("PRINT_")) {
            return PRINT_TABLE;
        }
        if (name.startsWith("EXPORT_")) {
            return EXPORT_TABLE;
        }
        return EXECUTE_TABLE;
    }

    /**
     * The short kind of a record table: exe, exp or prt.
     */
    public static String kindOf(String tableName) {
        // Case is ignored, so a table name the database reports in upper case still maps.
        if (PRINT_TABLE.equalsIgnoreCase(tableName)) {
            return "prt";
        }
        if (EXPORT_TABLE.equalsIgnoreCase(tableName)) {
            return "exp";
        }
        if (EXECUTE_TABLE.equalsIgnoreCase(tableName)) {
            return "exe";
        }
        // Any other name throws, so the literal the detail query puts into its SQL is always one
        // of exe, exp or prt.
        throw new IllegalArgumentException("Not a record table: " + tableName);
    }

    /**
     * The record table of a short kind (exe, exp or prt).
     */
    public static String tableOfKind(String kind) {
        // Case is ignored here too; a null or unknown kind matches nothing and throws.
        for (int i = 0; i < TABLES.length; i++) {
            if (kindOf(TABLES[i]).equalsIgnoreCase(kind)) {
                return TABLES[i];
            }
        }
        throw new IllegalArgumentException("Not a kind of record: " + kind);
    }
}
