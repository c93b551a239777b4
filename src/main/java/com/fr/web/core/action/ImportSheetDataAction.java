/*
 * Answers "imp_get_sheet_data" for a report session. After confirming the session exists, it asks
 * WebExcelUtils for the Excel import config of the sheet at "sheetIndex" and prints it as JSON.
 * The two-argument actionCMD has an empty body, so only the session-bearing variant produces a
 * response.
 */
package com.fr.web.core.action;

import com.fr.json.JSONObject;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.WebExcelUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ImportSheetDataAction implements RequestCMDReceiver {


    public String getCMD() {
        return "imp_get_sheet_data";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // The session is cast to a report session, so another session type throws here. A missing
        // session goes to the error handler with a timeout message.
        ReportSessionIDInfor reportId = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (reportId == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        int sheetIndex = WebUtils.getHTTPRequestIntParameter(req, "sheetIndex");

        JSONObject configJO = WebExcelUtils.getExcelConfigBySheet(req, res, sessionID, sheetIndex);

        WebUtils.printAsJSON(res, configJO);
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    }
}
