/*
 * Handles the "sheet_info" command, which creates the session's write-result book on first use and
 * describes one sheet of it. The reply lists each block of the sheet by type with its content
 * width and height, the sheet background when one is set, and the selectable editor cells built by
 * WriteEnhanceUtils.getEditorCellInfo. No catch wraps the work, so exceptions propagate out of
 * actionCMD rather than becoming an "error" field.
 */
package com.fr.report.enhancement.engine.write.service.action;

import com.fr.general.Background;
import com.fr.json.JSONObject;
import com.fr.report.enhancement.engine.write.stable.WriteEnhanceUtils;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultBlockDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultBookDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultReportDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.impl.WriteResultBookWrapper;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SheetInfoAction extends ActionNoSessionCMD{


    @Override
    public String getCMD() {
        return "sheet_info";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        ReportRepositoryDeal deal = new ReportRepositoryDeal(req, sessionIDInfor, 96);
        int sheetIndex = WebUtils.getHTTPRequestIntParameter(req, "sheetIndex", 0);
        WriteResultBookDataProvider bookProvider = (WriteResultBookDataProvider) sessionIDInfor.getAttribute(WriteResultBookDataProvider.KEY);
        // The first request builds the book from the session and stores it under KEY, the
        // attribute the other actions read; later requests instead recalculate all sheets before
        // one is described.
        if (bookProvider == null) {
            bookProvider = new WriteResultBookWrapper(sessionIDInfor);
            sessionIDInfor.setAttribute(WriteResultBookDataProvider.KEY, bookProvider);
        } else {
            bookProvider.reCalculateAllSheets(deal);
        }
        JSONObject result = JSONObject.create();
        WriteResultReportDataProvider reportDataProvider = bookProvider.getReport(sheetIndex, deal);
        // A sheet index with no report yields "{}".
        if (reportDataProvider != null) {
            //sheet内的所有block类型和size
            JSONObject blocks = JSONObject.create();
            // Blocks are keyed by their type's string form, so two blocks with the same string
            // would leave only the last one in "block".
            for (Map.Entry entry : reportDataProvider.getBlocks().entrySet()) {
                WriteResultBlockDataProvider blockDataProvider = (WriteResultBlockDataProvider) entry.getValue();
                JSONObject block = JSONObject.create();
                block.put("contentHeight", blockDataProvider.getDimension().getHeight());
                block.put("contentWidth", blockDataProvider.getDimension().getWidth());
                blocks.put(blockDataProvider.getType().toString(), block);
            }
            result.put("block", blocks);
            Background sheetBackground = reportDataProvider.getSheetBackground();
            if (sheetBackground != null) {
                // The background is converted to JSON with the same repository used for the sheet
                // lookup.
                result.put("background", BaseHTMLWriterUtils.jsonBackground(sheetBackground, deal));
            }
            //可选中单元格的信息
            result.put("selectableCell", WriteEnhanceUtils.getEditorCellInfo(reportDataProvider.getSelectableEditorCEInfo()));
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        result.write(writer);
        writer.flush();
        writer.close();
    }
}
