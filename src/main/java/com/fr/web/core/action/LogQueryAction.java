package com.fr.web.core.action;

import com.fr.data.core.db.DBUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.record.DBRecordXManager;
import com.fr.record.RecordTables;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * fg_query: the log records saved in the record tables, as a JSON array (executions, exports,
 * then prints, each kind ordered by time). The request parameters: kind (exe, exp or prt; all
 * kinds when absent), start and end (days as yyyy-MM-dd, both included; no bound when absent) and
 * tname (the template; any when absent).
 */
public class LogQueryAction extends ActionNoSessionCMD {

    /**
     * Milliseconds in a day: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    public String getCMD() {
        return "fg_query";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String kind = WebUtils.getHTTPRequestParameter(req, "kind");
        // With no kind, the three tables are queried in this order, so the output groups
        // executions, exports, then prints.
        String[] tables = StringUtils.isEmpty(kind)
                ? new String[]{RecordTables.EXECUTE_TABLE, RecordTables.EXPORT_TABLE, RecordTables.PRINT_TABLE}
                : new String[]{RecordTables.tableOfKind(kind)};
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String start = WebUtils.getHTTPRequestParameter(req, "start");
        String end = WebUtils.getHTTPRequestParameter(req, "end");
        String tname = WebUtils.getHTTPRequestParameter(req, "tname");
        // A start day parses to midnight, server time, and is included through the ">=" below. A
        // malformed day throws a ParseException out of the action.
        Timestamp from = StringUtils.isEmpty(start) ? null : new Timestamp(day.parse(start).getTime());
        // The end day's midnight plus DAY, with "<" below, takes in every time on that day up to
        // 23:59:59.999.
        Timestamp to = StringUtils.isEmpty(end) ? null : new Timestamp(day.parse(end).getTime() + DAY);

        JSONArray list = JSONArray.create();
        // The connection is closed in finally, even when a query fails.
        Connection conn = DBRecordXManager.getDB().createConnection();
        try {
            // The module tables are generated on this connection before any of them is queried.
            new RecordTables().generatorModuleTables(conn);
            for (int i = 0; i < tables.length; i++) {
                query(conn, tables[i], from, to, tname, list);
            }
        } finally {
            DBUtils.closeConnection(conn);
        }
        WebUtils.printAsJSON(res, list);
    }

    private void query(Connection conn, String table, Timestamp from, Timestamp to, String tname, JSONArray list) throws Exception {
        StringBuilder sql = new StringBuilder("select ").append(RecordTables.COLUMN_TEMPLATE).append(", ")
                .append(RecordTables.COLUMN_TYPE).append(", ").append(RecordTables.COLUMN_INFO).append(", ")
                .append(RecordTables.COLUMN_TIME).append(" from ").append(table).append(" where 1 = 1");
        // Values are kept in the order their "?" placeholders are appended. That order is what
        // setObject relies on.
        List<Object> values = new ArrayList<Object>();
        if (from != null) {
            sql.append(" and ").append(RecordTables.COLUMN_TIME).append(" >= ?");
            values.add(from);
        }
        if (to != null) {
            sql.append(" and ").append(RecordTables.COLUMN_TIME).append(" < ?");
            values.add(to);
        }
        if (StringUtils.isNotEmpty(tname)) {
            sql.append(" and ").append(RecordTables.COLUMN_TEMPLATE).append(" = ?");
            values.add(tname);
        }
        // Rows are ordered by time within each table, not across tables.
        sql.append(" order by ").append(RecordTables.COLUMN_TIME);
        PreparedStatement ps = conn.prepareStatement(sql.toString());
        ResultSet rs = null;
        try {
            for (int i = 0; i < values.size(); i++) {
                // JDBC parameters are numbered from 1.
                ps.setObject(i + 1, values.get(i));
            }
            rs = ps.executeQuery();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String kind = RecordTables.kindOf(table);
            while (rs.next()) {
                JSONObject jo = JSONObject.create();
                jo.put("kind", kind);
                jo.put("tname", rs.getString(1));
                jo.put("type", rs.getString(2));
                jo.put("info", rs.getString(3));
                Timestamp time = rs.getTimestamp(4);
                // A null time stays null in the JSON.
                jo.put("time", time == null ? null : format.format(new Date(time.getTime())));
                list.put(jo);
            }
        } finally {
            // The result set is closed before its statement. Either may be unopened if prepare or
            // execute failed.
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(ps);
        }
    }
}
