/*
 * Handles the "append_delete_row" command, which inserts rows, or deletes or restores rows, in one
 * sheet of the write-result book kept in the session, and answers with JSON. The sheet index,
 * target cell and mode come from request parameters, and the sheet's report provider does the row
 * work. The provider returns the sheets it changed and a cell to focus next, which are written as
 * "effectedSheet" and "fec". Any exception becomes an "error" message in the same reply instead of
 * failing the request.
 */
package com.fr.report.enhancement.engine.write.service.action;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultBookDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultReportDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.util.AppendRowResult;
import com.fr.report.enhancement.engine.write.wrapper.util.DeleteRowResult;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 增删行
 */
public class AppendDeleteRowAction extends ActionNoSessionCMD {
    @Override
    public String getCMD() {
        return "append_delete_row";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionID);
        ReportRepositoryDeal deal = new ReportRepositoryDeal(req, sessionIDInfor, 96);
        JSONObject jsonObject = JSONObject.create();
        //insert delete
        String type = WebUtils.getHTTPRequestParameter(req, "mode");
        int col = WebUtils.getHTTPRequestIntParameter(req, "column", 0);
        int row = WebUtils.getHTTPRequestIntParameter(req, "row", 0);
        int index = WebUtils.getHTTPRequestIntParameter(req, "sheetIndex", 0);
        boolean isSimple = WebUtils.getHTTPRequestBoolParameter(req, "isSimple");
        String crStr = WebUtils.getHTTPRequestParameter(req, "cr");
        // Column and row default to 0, so a request without them targets the cell at column 0, row
        // 0.
        ColumnRow currentCell = ColumnRow.valueOf(col, row);
        try {
            WriteResultBookDataProvider bookData = (WriteResultBookDataProvider) sessionIDInfor.getAttribute(WriteResultBookDataProvider.KEY);
            // Without a book in the session the reply is an empty JSON object.
            if (bookData != null) {
                JSONArray effectedSheet = JSONArray.create();
                WriteResultReportDataProvider report =  bookData.getReport(index, deal);
                // A mode other than "insert" or "delete" changes nothing but still returns an
                // empty "effectedSheet" array.
                if("insert".equals(type)){
                    //增行的式子
                    int count = WebUtils.getHTTPRequestIntParameter(req, "count", 1);
                    AppendRowResult insertResult = report.insertRow(currentCell, WebUtils.getHTTPRequestBoolParameter(req, "isBeforePoint"), isSimple, count);
                    for (Integer sheet : insertResult.getEffectedSheet()) {
                        effectedSheet.put(sheet.intValue());
                    }
                    // "fec" is added only when the insert produced a focus cell, so the key is
                    // optional in the reply.
                    if(insertResult.getAppendRowData().getFeCell() != null){
                        JSONObject fec = JSONObject.create();
                        fec.put("column", insertResult.getAppendRowData().getFeCell().getColumn());
                        fec.put("row", insertResult.getAppendRowData().getFeCell().getRow());
                        jsonObject.put("fec", fec);
                    }
                }else if("delete".equals(type)){
                    //删行的式子
                    boolean isDelete = WebUtils.getHTTPRequestBoolParameter(req, "isDelete");
                    List<ColumnRow> cellList = new ArrayList<ColumnRow>();
                    // "cr" lists several cells as "column,row" pairs separated by semicolons; for
                    // example "2,5;2,6" yields the cells (2,5) and (2,6). Entries without exactly
                    // two parts are skipped, and a non-numeric part throws NumberFormatException,
                    // which the catch below reports as "error".
                    if (StringUtils.isNotEmpty(crStr)) {
                        String[] crList = crStr.split(";");
                        for (String cr : crList) {
                            String[] parts = cr.split(",");
                            if (parts.length == 2) {
                                cellList.add(ColumnRow.valueOf(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])));
                            }
                        }
                    } else {
                        // With no "cr", only the single cell given by column and row is affected.
                        cellList.add(ColumnRow.valueOf(col, row));
                    }
                    // All listed cells go to the report in one call, and the isDelete flag chooses
                    // between deleting and restoring them.
                    DeleteRowResult deleteResult = report.deleteOrUnDeleteRow(cellList.toArray(new ColumnRow[cellList.size()]), isDelete, isSimple);
                    Set<Integer> sheetSet = deleteResult.getEffectedSheet();
                    ColumnRow nextSelectedCell = deleteResult.getNextSelected();
                    for (Integer sheet : sheetSet) {
                        effectedSheet.put(sheet.intValue());
                    }
                    if (nextSelectedCell != null) {
                        JSONObject fec = JSONObject.create();
                        fec.put("column", nextSelectedCell.getColumn());
                        fec.put("row", nextSelectedCell.getRow());
                        jsonObject.put("fec", fec);
                    }
                }
                jsonObject.put("effectedSheet", effectedSheet);
            }
        } catch(Exception e) {
            // The error is added to the same object, so a "fec" already put before the failure is
            // sent along with it.
            jsonObject.put("error", e.getMessage());
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);

        jsonObject.write(writer);
        writer.flush();
        writer.close();
    }
}
