/*
 * Imports offline-filled data into a write report session. For each report in the session workbook
 * it replays row and column inserts and deletes, restores cell values, then recalculates with the
 * session's execution parameters. The client sends a JSON array under "config" with one object per
 * report, in report order. The reply is a JSON status passed to the offline writer: "success",
 * "failed" on any exception, or a timeout message when the session is gone.
 */
package com.fr.web.core.action;

import com.fr.base.OfflineUtils;
import com.fr.base.Utils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.report.WriteECReport;
import com.fr.stable.ColumnRow;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Desc: 离线填报数据导入的handler
 */
public class SubmitCMDReceiver extends ActionNoSessionCMD {

    public static String offlineImportCmd = "write_offline_import";

    /**
     * Number of '-'-separated fields an operation must have; operations with any other count are
     * skipped.
     */
    private static int partCount = 4;

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res,
                          String sessionID) throws Exception {
        // ReportSessionIDInfor包含的是回写数据
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        String status = "success";
        if (sessionIDInfor == null) {
            status = "Session timeout!";
        } else {

            try {
                String rptXML = WebUtils.getHTTPRequestParameter(req, "config");
                JSONArray rptArr = new JSONArray(rptXML);

                WriteWorkBook book = (WriteWorkBook) sessionIDInfor.getWorkBook2Show();

                Map userParams = sessionIDInfor.getParameterMap4Execute();

                // rptArr is read by report position, so it needs an entry for every report in the
                // workbook, or getJSONObject throws and the status becomes "failed".
                for (int i = 0; i < book.getReportCount(); i++) {
                    WriteECReport report = book.getWriteReport(i);
                    JSONObject reportObj = rptArr.getJSONObject(i);
                    //先插入及删除
                    applyRowOperations(report, reportObj);

                    //恢复格子
                    applyCellValues(report, reportObj);

                    //后重算重新布局
                    report.recalculate(report, userParams);
                }

            } catch (Exception e) {
                // A failure in any report gives "failed"; this code does not undo changes already
                // applied to earlier reports.
                status = "failed";
            }

        }

        PrintWriter writer = WebUtils.createPrintWriter(res);

        JSONObject jo = new JSONObject();
        jo.put("status", status);
        OfflineUtils.offlineWrite(req, res, writer, jo);
    }


    private void applyRowOperations(WriteECReport report, JSONObject reportObj) throws Exception {
        // Each operation is a string seq-absoluteIndex-cell-type, where the leading seq decides
        // the order in which operations are applied.
        JSONArray indexOperations = (JSONArray) reportObj.get(OfflineUtils.INS_ROW_ARRAY);
        int idxCount = indexOperations.length();
        // 按操作序号排序
        for (int i = 0; i < idxCount; i++) {
            String op1 = Utils.objectToString(indexOperations.get(i));
            for (int j = i; j < idxCount; j++) {
                String op2 = Utils.objectToString(indexOperations.get(j));
                int idx1 = Integer.parseInt(op1.substring(0, op1.indexOf("-")));
                int idx2 = Integer.parseInt(op2.substring(0, op2.indexOf("-")));
                if (idx1 > idx2) {
                    indexOperations.put(i, op2);
                    indexOperations.put(j, op1);
                    op1 = op2;
                }
            }
        }

        final int oLen = indexOperations.length();
        for (int i = 0; i < oLen; i++) {
            String indexOp = Utils.objectToString(indexOperations.get(i));
            String[] indexOpStrArr = indexOp.split("-");
            if (indexOpStrArr.length == SubmitCMDReceiver.partCount) {
                int absoluteIndex = Integer.parseInt(indexOpStrArr[1]);
                ColumnRow startCR = ColumnRow.valueOf(indexOpStrArr[2]);
                // Type codes 2 and above go to the simple append and delete calls, and codes 0 and
                // 1 go to appendData and deleteData; even codes insert and odd codes delete, so 3
                // means simpleDeleteData.
                boolean isCol = (Integer.parseInt(indexOpStrArr[3]) >= 2);
                boolean insertOp = (Integer.parseInt(indexOpStrArr[3]) % 2 == 0);
                boolean sparseInsert = false;
                if (insertOp) {
                    if (isCol) {
                        report.simpleAppendData(startCR, sparseInsert, absoluteIndex, false, false);
                    } else {
                        report.appendData(startCR, sparseInsert, absoluteIndex, false);
                    }
                } else {
                    if (isCol) {
                        report.simpleDeleteData(startCR);
                    } else {
                        report.deleteData(startCR);
                    }
                }
            }
        }

    }

    private void applyCellValues(WriteECReport report, JSONObject reportObj) throws Exception {
        // Keys are cell references read by ColumnRow.valueOf; values are either raw values or
        // objects wrapping one under "value".
        JSONObject valueObj = (JSONObject) reportObj.get(OfflineUtils.RESULT_CELLS);
        Iterator i = valueObj.keys();
        while (i.hasNext()) {
            String key = Utils.objectToString(i.next());
            Object rowObj = valueObj.get(key);
            ColumnRow col = ColumnRow.valueOf(key);

            // A wrapper is unwrapped only when its "value" is non-null; otherwise the whole JSON
            // object is written as the value.
            if (rowObj instanceof JSONObject && ((JSONObject) rowObj).opt("value") != null) {
                rowObj = ((JSONObject) rowObj).get("value");
            }

            // Keys naming cells the report does not have are skipped, so their values are dropped.
            if (report.getCellElement(col.column, col.row) != null) {
                report.setCellValue(col.column, col.row, rowObj);
            }
        }
    }

    @Override
    public String getCMD() {
        return offlineImportCmd;
    }

}
