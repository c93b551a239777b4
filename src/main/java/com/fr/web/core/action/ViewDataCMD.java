package com.fr.web.core.action;

import com.fr.base.BaseFormula;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 数据分析: 返回一个sheet当前显示的数据(被过滤掉的行不返回)
 */
public class ViewDataCMD implements ActionCMD {

    public String getCMD() {
        return "view_data";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        // A missing reportIndex means the first sheet.
        int reportIndex = WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0);
        JSONObject jo = new JSONObject();
        // An out-of-range index gives null and lands in the error branch. A bad index is answered
        // as JSON, while a timed-out session gets the error page.
        ResultReport report = reportIndex >= 0 && reportIndex < sessIDInfor.getReportCount() ? sessIDInfor.getReport2Show(reportIndex) : null;
        if (!(report instanceof ElementCase)) {
            jo.put("error", "Wrong Submit Info!");
        } else {
            jo.put("rows", createRows((ElementCase) report));
        }
        WebUtils.printAsJSON(res, jo);
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    }

    /**
     * 每行一个数组, 为各列单元格的值
     */
    private JSONArray createRows(ElementCase ec) {
        // Only analysis sheets filter rows. For any other element case every row is returned.
        int[] rowFilterMarks = ec instanceof AnalysisRWorkSheet ? ((AnalysisRWorkSheet) ec).getRowFilterMarks() : null;
        JSONArray rows = new JSONArray();
        int columnCount = ec.getColumnCount();
        for (int row = 0, rowCount = ec.getRowCount(); row < rowCount; row++) {
            // A positive mark hides the row. Rows beyond the marks array, or marked 0 or less, are
            // kept. For example, marks {0,1,0} drop row 1 only.
            if (rowFilterMarks != null && row < rowFilterMarks.length && rowFilterMarks[row] > 0) {
                continue;
            }
            JSONArray values = new JSONArray();
            for (int column = 0; column < columnCount; column++) {
                // Every row holds columnCount values, and empty cells become JSON null.
                values.put(toJSONValue(ec.getCellValue(column, row)));
            }
            rows.put(values);
        }
        return rows;
    }

    private Object toJSONValue(Object value) {
        if (value instanceof BaseFormula) {
            // A formula is replaced by its result before the null check, so a formula with no
            // result becomes JSON null.
            value = ((BaseFormula) value).getResult();
        }
        if (value == null) {
            return JSONObject.NULL;
        }
        // These types go to the JSON library as they are. Any other value is sent as its toString
        // text.
        if (value instanceof Number || value instanceof Boolean || value instanceof String || value instanceof Date) {
            return value;
        }
        return value.toString();
    }
}
