package com.fr.record;

import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.Connection;
import com.fr.general.FRLogManager;
import com.fr.web.core.db.PlatformXDB;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The database of the log records: the platform's embedded database. The records the server keeps
 * (FRLogManager) are saved into its record tables, where the log reports read them.
 */
public class DBRecordXManager {

    /**
     * The longest info kept in a record row.
     */
    private static final int MAX_INFO_LENGTH = 4000;

    private DBRecordXManager() {
    }

    /**
     * The connection to the record database.
     */
    public static Connection getDB() {
        return PlatformXDB.getDB();
    }

    /**
     * Saves the records that are newer than the newest row of their table, so that saving the same
     * kept records again adds nothing.
     *
     * @param records the records, oldest first
     * @return the number of rows added
     */
    public static int saveRecords(List<FRLogManager.Record> records) throws Exception {
        // One connection serves the whole batch and is always closed, even when a save fails.
        java.sql.Connection conn = getDB().createConnection();
        try {
            // Creates any missing record table first, so the max query and the inserts below never
            // meet an absent table.
            new RecordTables().generatorModuleTables(conn);
            Map<String, Timestamp> newest = new HashMap<String, Timestamp>();
            int count = 0;
            for (int i = 0; i < records.size(); i++) {
                FRLogManager.Record record = records.get(i);
                String table = RecordTables.tableOf(record.getType());
                // The newest time is read once per table and per call, and is not raised after
                // each insert, so two equal records in one call are both added.
                if (!newest.containsKey(table)) {
                    newest.put(table, newestTime(conn, table));
                }
                Timestamp saved = newest.get(table);
                // Null means the table has no rows, so every record is added. A record at exactly
                // the newest stored time counts as saved and is skipped.
                if (saved != null && record.getTime().getTime() <= saved.getTime()) {
                    continue;
                }
                insert(conn, table, record);
                count++;
            }
            return count;
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    private static Timestamp newestTime(java.sql.Connection conn, String table) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("select max(" + RecordTables.COLUMN_TIME + ") from " + table);
        ResultSet rs = null;
        try {
            rs = ps.executeQuery();
            // max() over an empty table still yields one row, holding null, so null here means no
            // rows.
            return rs.next() ? rs.getTimestamp(1) : null;
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(ps);
        }
    }

    private static void insert(java.sql.Connection conn, String table, FRLogManager.Record record) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("insert into " + table + " (" + RecordTables.COLUMN_TEMPLATE + ", "
                + RecordTables.COLUMN_TYPE + ", " + RecordTables.COLUMN_INFO + ", " + RecordTables.COLUMN_TIME + ") values (?, ?, ?, ?)");
        try {
            String info = record.getInfo();
            // Cut to the width of the info column, varchar(4000), so a long info cannot fail the
            // insert; 4500 characters keep the first 4000.
            if (info != null && info.length() > MAX_INFO_LENGTH) {
                info = info.substring(0, MAX_INFO_LENGTH);
            }
            ps.setString(1, record.getBookPath());
            // A record without a type stores a null type; tableOf sends such a record to the
            // execution table.
            ps.setString(2, record.getType() == null ? null : record.getType().getTypeString());
            ps.setString(3, info);
            // Built from the millisecond time, the same value compared against the newest stored
            // time in saveRecords.
            ps.setTimestamp(4, new Timestamp(record.getTime().getTime()));
            ps.executeUpdate();
        } finally {
            DBUtils.closeStatement(ps);
        }
    }
}
