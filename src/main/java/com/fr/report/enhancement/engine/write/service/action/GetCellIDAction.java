/*
 * Handles the "get_cell_id" command, which resolves a batch of cell positions into cell IDs. The
 * "info" parameter is a JSON array of objects, each with a "sheetIndex" and either a "columnRow"
 * string or numeric "column" and "row". createCellInfo looks each one up in the session's
 * write-result book and fills "idList"; when "needRect" is set it also builds a "list" with the
 * found cells' position, size and block type. Parsing or lookup failures become an "error" field
 * in the reply.
 */
package com.fr.report.enhancement.engine.write.service.action;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.enhancement.engine.write.wrapper.dimension.WriteDimension;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteCellElementInfo;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultBookDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultReportDataProvider;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 通过 column 和 row 来获取单元格 ID
 */
public class GetCellIDAction extends ActionNoSessionCMD{

    @Override
    public String getCMD() {
        return "get_cell_id";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        ReportRepositoryDeal deal = new ReportRepositoryDeal(req, sessionIDInfor, 96);
        String cellInfoJson = WebUtils.getHTTPRequestParameter(req, "info");
        boolean needRect = WebUtils.getHTTPRequestBoolParameter(req, "needRect");
        JSONObject json = JSONObject.create();
        try {
            // A blank "info" skips the lookup entirely, so the reply is "{}".
            if (StringUtils.isNotBlank(cellInfoJson)) {
                createCellInfo(json, cellInfoJson, needRect, (WriteResultBookDataProvider) sessionIDInfor.getAttribute(WriteResultBookDataProvider.KEY), deal);
            }
        } catch (Exception e) {
            json.put("error", e.getMessage());
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        json.write(writer);
        writer.flush();
        writer.close();
    }

    /**
     * Fills json in place; the caller writes it to the response afterwards.
     */
    private void createCellInfo(JSONObject json, String cellInfoJson, boolean needRect,
            WriteResultBookDataProvider bookDataProvider, Repository repository) throws JSONException {
        JSONArray cellInfoC = new JSONArray(cellInfoJson);
        JSONArray idList = JSONArray.create();
        JSONArray cellLoactionInfo = JSONArray.create();
        for (int i = 0; i < cellInfoC.length(); i++) {
            JSONObject cellInfo = cellInfoC.optJSONObject(i);
            WriteResultReportDataProvider reportDataProvider = bookDataProvider.getReport(cellInfo.getInt("sheetIndex"), repository);
            JSONObject id = JSONObject.create();
            if (reportDataProvider != null) {
                int col = 0;
                int row = 0;
                // "columnRow" takes precedence when both forms are present and is parsed by
                // ColumnRow.valueOf; the fallback reads integers and throws JSONException when
                // "column" or "row" is missing.
                if (cellInfo.has("columnRow")) {
                    ColumnRow cellCr = ColumnRow.valueOf(cellInfo.getString("columnRow"));
                    col = cellCr.getColumn();
                    row = cellCr.getRow();
                } else {
                    col = cellInfo.getInt("column");
                    row = cellInfo.getInt("row");
                }
                WriteCellElementInfo cellElementInfo = reportDataProvider.getCeInfo(col, row);
                // A position with no cell element still gets an empty object in "idList", and the
                // continue skips the rect for it.
                if (cellElementInfo == null) {
                    idList.put(id);
                    continue;
                }
                String cellId = cellElementInfo.getCeId();
                id.put("id", cellId);
                // "widgetName" is added only for cells that carry a widget, so the key is optional
                // in each entry.
                if (cellElementInfo.getWidget() != null) {
                    id.put("widgetName", cellElementInfo.getWidget().getWidgetName());
                }
                // Every input entry adds exactly one element to idList, empty when the sheet or
                // the cell is missing, so indexes line up with the request.
                idList.put(id);
                // Rect entries are added only for cells that were found, so "list" does not stay
                // index-aligned with "idList".
                if (needRect) {
                    JSONObject cellElement = JSONObject.create();
                    cellElement.put("id", cellId);
                    JSONObject rect = JSONObject.create();
                    // Copies the cell's dimension field by field into "rect" and sends the block
                    // type in string form alongside it.
                    WriteDimension dim = cellElementInfo.getDimension();
                    rect.put("left", dim.getLeft());
                    rect.put("top", dim.getTop());
                    rect.put("width", dim.getWidth());
                    rect.put("height", dim.getHeight());
                    cellElement.put("rect", rect);
                    cellElement.put("blockType", cellElementInfo.getBlockType().toString());
                    cellLoactionInfo.put(cellElement);
                }
            } else {
                idList.put(id);
            }
        }
        json.put("idList", idList);
        // "list" is omitted rather than sent empty when needRect is false or none of the requested
        // cells was found.
        if (cellLoactionInfo.length() > 0) {
            json.put("list", cellLoactionInfo);
        }
    }
}
