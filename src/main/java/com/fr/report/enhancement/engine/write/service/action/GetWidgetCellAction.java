/*
 * Handles the "widgets" command, returning the configuration of widget cells on one sheet grouped
 * by the block they belong to. Cells are chosen by widget name or, when no name is given, by a
 * semicolon-separated list of "column,row" pairs in "cr". Each found cell is converted with
 * WriteEnhanceUtils.getCellConfig using one shared Calculator and placed under "corner", "north",
 * "west" or "center". Exceptions are reported as an "error" field.
 */
package com.fr.report.enhancement.engine.write.service.action;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.enhancement.engine.write.stable.WriteEnhanceUtils;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteCellElementInfo;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultBookDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultReportDataProvider;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 按控件名或单元格位置获取控件单元格，按block分组返回
 */
public class GetWidgetCellAction extends ActionNoSessionCMD{


    @Override
    public String getCMD() {
        return "widgets";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        ReportRepositoryDeal deal = new ReportRepositoryDeal(req, sessionIDInfor, 96);
        String widgetName = WebUtils.getHTTPRequestParameter(req, "widgetName");
        int sheetIndex = WebUtils.getHTTPRequestIntParameter(req, "sheetIndex", 0);
        String cr = WebUtils.getHTTPRequestParameter(req, "cr");
        JSONObject result = JSONObject.create();
        try {
            WriteResultBookDataProvider bookDataProvider = (WriteResultBookDataProvider) sessionIDInfor.getAttribute(WriteResultBookDataProvider.KEY);
            // Each array stays null until a cell of its block type appears, so groups without
            // cells are left out of the reply.
            JSONArray cornerArray = null;
            JSONArray northArray = null;
            JSONArray westArray = null;
            JSONArray centerArray = null;
            // "cr" must be non-empty even when a widget name is given; otherwise nothing is looked
            // up and the reply is "{}".
            if (bookDataProvider != null &&  StringUtils.isNotEmpty(cr)) {
                WriteResultReportDataProvider reportDataProvider = bookDataProvider.getReport(sheetIndex, deal);
                List<WriteCellElementInfo> widgetCells = new ArrayList<WriteCellElementInfo>();
                // A non-blank widgetName wins over "cr", and the list becomes whatever the report
                // returns for that name.
                if(StringUtils.isNotBlank(widgetName)){
                    widgetCells = reportDataProvider.getCEInfoByWidgetName(widgetName);
                } else {
                    // For example "3,4;3,5" looks up cells (3,4) and (3,5); entries without
                    // exactly two parts and positions with no cell element are skipped, and a
                    // non-numeric part throws and ends up in "error".
                    String[] crList = cr.split(";");
                    for (String aCr : crList) {
                        String[] parts = aCr.split(",");
                        if (parts.length == 2) {
                            WriteCellElementInfo cellInfo = reportDataProvider.getCeInfo(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
                            if (cellInfo != null) {
                                widgetCells.add(cellInfo);
                            }
                        }
                    }
                }
                // One Calculator is created for the whole batch and passed to every getCellConfig
                // call.
                Calculator c = Calculator.createCalculator();
                for (WriteCellElementInfo widget : widgetCells) {
                    switch (widget.getBlockType()) {
                        case CORNER:
                            if (cornerArray == null) {
                                cornerArray = JSONArray.create();
                            }
                            cornerArray.put(WriteEnhanceUtils.getCellConfig(widget, deal, c));
                            break;
                        case NORTH:
                            if (northArray == null) {
                                northArray = JSONArray.create();
                            }
                            northArray.put(WriteEnhanceUtils.getCellConfig(widget, deal, c));
                            break;
                        case WEST:
                            if (westArray == null) {
                                westArray = JSONArray.create();
                            }
                            westArray.put(WriteEnhanceUtils.getCellConfig(widget, deal, c));
                            break;
                        case CENTER:
                            if (centerArray == null) {
                                centerArray = JSONArray.create();
                            }
                            centerArray.put(WriteEnhanceUtils.getCellConfig(widget, deal, c));
                            break;
                        // Block types other than the four handled ones are dropped from the reply.
                        default:
                            break;
                    }
                }
            }
            // The groups are put only after the loop, so an exception midway leaves out every
            // group, including ones already filled.
            if (cornerArray != null) {
                result.put("corner", cornerArray);
            }
            if (northArray != null) {
                result.put("north", northArray);
            }
            if (westArray != null) {
                result.put("west", westArray);
            }
            if (centerArray != null) {
                result.put("center", centerArray);
            }
        } catch (Exception e) {
            result.put("error", e.getMessage());
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        result.write(writer);
        writer.flush();
        writer.close();
    }

}
