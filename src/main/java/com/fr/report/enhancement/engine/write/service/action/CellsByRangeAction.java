/*
 * Handles the "cells_by_range" command: it looks up the sheet given by "sheetIndex" in the
 * session's write-result book, picks one of its blocks by the "block" name, and returns the
 * configuration of every cell that block reports inside the rectangle given by left, top, width
 * and height. Each cell is turned into JSON by WriteEnhanceUtils.getCellConfig, and the resulting
 * array is sent under "cells".
 */
package com.fr.report.enhancement.engine.write.service.action;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.enhancement.engine.write.stable.WriteEnhanceUtils;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteCellElementInfo;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultBlockDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultBookDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultReportDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.util.BlockType;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取block区间内的单元格
 */
public class CellsByRangeAction extends ActionNoSessionCMD{

    @Override
    public String getCMD() {
        return "cells_by_range";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        ReportRepositoryDeal deal = new ReportRepositoryDeal(req, sessionIDInfor, 96);
        // All four bounds default to 0 when a parameter is absent.
        int left = WebUtils.getHTTPRequestIntParameter(req, "left", 0);
        int top = WebUtils.getHTTPRequestIntParameter(req, "top", 0);
        int width = WebUtils.getHTTPRequestIntParameter(req, "width", 0);
        int height = WebUtils.getHTTPRequestIntParameter(req, "height", 0);
        int sheetIndex = WebUtils.getHTTPRequestIntParameter(req, "sheetIndex", 0);
        String blockType = WebUtils.getHTTPRequestParameter(req, "block");
        // No catch wraps the lookup here, so an exception propagates out of actionCMD instead of
        // becoming an "error" field.
        JSONObject result = JSONObject.create();
        WriteResultBookDataProvider bookProvider = (WriteResultBookDataProvider) sessionIDInfor.getAttribute(WriteResultBookDataProvider.KEY);
        // When there is no book in the session the reply is "{}"; when the named block does not
        // exist on the sheet the "cells" key is likewise left out.
        if (bookProvider != null) {
            WriteResultReportDataProvider reportProvider = bookProvider.getReport(sheetIndex, deal);
            WriteResultBlockDataProvider blockProvider = reportProvider.getBlock(BlockType.fromString(blockType));
            if (blockProvider != null) {
                List<WriteCellElementInfo> editorCellList = blockProvider.getCEInfoByScope(left, top, width, height);
                JSONArray cellList = getCellsConfig(editorCellList, deal);
                result.put("cells", cellList);
            }
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        result.write(writer);
        writer.flush();
        writer.close();
    }

    /**
     * Converts the cells in list order, so the JSON array keeps the order the block provider
     * returned them in.
     */
    private JSONArray getCellsConfig(List<WriteCellElementInfo> ceInfoList, Repository repository) throws JSONException {
        // One Calculator is created per call and reused for every cell rather than one per cell.
        Calculator calculator = Calculator.createCalculator();
        JSONArray ja = JSONArray.create();
        for (WriteCellElementInfo ceInfo : ceInfoList) {
            ja.put(WriteEnhanceUtils.getCellConfig(ceInfo, repository, calculator));
        }
        return ja;
    }
}
