/*
 * Handles the write_verify request by looking up the report session and running the write checks.
 * With a reportIndex parameter it checks one sheet, and without one it checks every sheet; the
 * editable-cell configs of the same sheets are collected alongside. Both results go into one JSON
 * object written to the response: verifyList holds the messages that WriteVerifyCMD fills in
 * place, and editorConfigList holds one {sheetIndex, config} entry per sheet. getEditorConfig is
 * public and static and needs no instance, so it turns any editor cell list into that config form.
 */
package com.fr.report.enhancement.engine.write.service.action;

import com.fr.form.ui.Widget;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.enhancement.engine.write.bridge.Bridge;
import com.fr.report.enhancement.engine.write.bridge.FieldEditorBridge;
import com.fr.report.enhancement.engine.write.bridge.WidgetBridge;
import com.fr.report.enhancement.engine.write.wrapper.WriteCEValueInfo;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteCellElementInfo;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultBookDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultReportDataProvider;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.collections.map.IntMap;
import com.fr.stable.web.Repository;
import com.fr.web.core.action.WriteVerifyCMD;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VerifyAction extends ActionNoSessionCMD {
    @Override
    public String getCMD() {
        return "write_verify";
    }

    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response, String sessionID) throws Exception {

        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        ReportRepositoryDeal repository = new ReportRepositoryDeal(request, sessionIDInfor, 96);

        // An unknown or expired session ID ends the request here with an error naming that ID;
        // nothing is verified or written to the response.
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(request, response, "Reportlet SessionID: \"" + sessionID + "\" time out.");

            return;
        }

        String sheetIndex = WebUtils.getHTTPRequestParameter(request, "reportIndex");
        JSONArray verifyList = JSONArray.create();
        JSONArray editorConfigList = JSONArray.create();
        // 验证所有普通报表的校验信息
        WriteResultBookDataProvider bookDataProvider = (WriteResultBookDataProvider) sessionIDInfor.getAttribute(WriteResultBookDataProvider.KEY);
        // A present reportIndex must parse as an int, otherwise Integer.parseInt throws
        // NumberFormatException out of this method. For example, reportIndex=2 verifies only that
        // sheet and yields a single editorConfigList entry with sheetIndex 2.
        if (sheetIndex != null) {
            int reportIndex = Integer.parseInt(sheetIndex);
            // verifyList is filled in place by the call, so it has to exist before either branch
            // runs.
            WriteVerifyCMD.verifyReport(request, false, sessionIDInfor, reportIndex, verifyList);
            WriteResultReportDataProvider report = bookDataProvider.getReport(reportIndex, repository);

            JSONObject object = JSONObject.create();
            object.put("sheetIndex", reportIndex);
            object.put("config", getEditorConfig(report.getEditorCEInfo(), repository));
            editorConfigList.put(object);
        } else {
            WriteVerifyCMD.verifyAll(request, false, sessionIDInfor, verifyList);

            // Reports are read by index 0 to size-1, so each entry's sheetIndex is its position in
            // that map; a book with 3 reports gives entries with sheetIndex 0, 1 and 2.
            IntMap<WriteResultReportDataProvider> reports = bookDataProvider.getReports(repository);
            for (int i = 0; i < reports.size; i++) {
                JSONObject object = JSONObject.create();
                object.put("sheetIndex", i);
                object.put("config", getEditorConfig(reports.get(i).getEditorCEInfo(), repository));
                editorConfigList.put(object);
            }
        }

        // The writer is flushed and closed only after the whole object has been serialized into
        // it.
        JSONObject object = JSONObject.create();
        object.put("verifyList", verifyList);
        object.put("editorConfigList", editorConfigList);

        PrintWriter writer = WebUtils.createPrintWriter(response);
        object.write(writer);
        writer.flush();
        writer.close();
    }

    // 根据 ResultReportDataProvider 的 getEditorCEInfo 返回值获得普通编辑单元格的配置
    public static JSONArray getEditorConfig(List<WriteCellElementInfo> editorCEInfo, Repository repository) throws JSONException {
        JSONArray config = JSONArray.create();
        // One Calculator is shared by every cell in the list, both for the bridge's verify config
        // and for computing each cell's value.
        Calculator cal = Calculator.createCalculator();

        for (int i = 0; i < editorCEInfo.size(); i++) {
            WriteCellElementInfo info = editorCEInfo.get(i);
            Widget widget = info.getWidget();
            Bridge bridge = WidgetBridge.create(widget);
            // Only widgets whose bridge is a FieldEditorBridge produce an entry and all others are
            // skipped, so the result can be shorter than the input; an empty input gives an empty
            // array.
            if (bridge instanceof FieldEditorBridge) {
                JSONObject object = JSONObject.create();
                ((FieldEditorBridge) bridge).createJSONConfig4Verify(repository, cal, object);
                WriteCEValueInfo valueInfo = info.getValueInfo(cal, repository);
                // Each entry holds the bridge's verify config plus the raw, unformatted value, the
                // cell id and the cell's column/row position rendered through ColumnRow.
                object.put("value", WebUtils.object2JSONable(valueInfo.getRawValue()));
                object.put("id", info.getCeId());
                CellElement ce = info.getCE();
                object.put("cr", ColumnRow.valueOf(ce.getColumn(), ce.getRow()).toString());

                config.put(object);
            }
        }

        return config;
    }
}
