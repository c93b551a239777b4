package com.fr.web.core.action;

import com.fr.general.FRLogManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.record.RecordTables;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * fg_list: the log records the server keeps in memory, oldest first, as a JSON array; the request
 * parameter kind (exe, exp or prt) keeps only the records of that kind.
 */
public class LogListAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "fg_list";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String kind = WebUtils.getHTTPRequestParameter(req, "kind");
        // SimpleDateFormat is not thread safe, so each request makes its own.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONArray list = JSONArray.create();
        List<FRLogManager.Record> records = FRLogManager.getRecords();
        for (int i = 0; i < records.size(); i++) {
            FRLogManager.Record record = records.get(i);
            // The kind comes from the record table that the record's type maps to.
            String recordKind = RecordTables.kindOf(RecordTables.tableOf(record.getType()));
            // The match ignores case. An empty or absent kind keeps every record.
            if (StringUtils.isNotEmpty(kind) && !kind.equalsIgnoreCase(recordKind)) {
                continue;
            }
            JSONObject jo = JSONObject.create();
            jo.put("kind", recordKind);
            // A record without a type is listed with type null.
            jo.put("type", record.getType() == null ? null : record.getType().getTypeString());
            jo.put("tname", record.getBookPath());
            jo.put("info", record.getInfo());
            jo.put("time", format.format(record.getTime()));
            list.put(jo);
        }
        WebUtils.printAsJSON(res, list);
    }
}
