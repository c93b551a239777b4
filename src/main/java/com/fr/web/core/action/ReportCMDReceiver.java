package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.OfflineUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.write.SubmitHelper;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;
import com.fr.write.WriteSubmitException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;
import java.util.Map;

/**
 * Reports (submits) the data filled in offline: once the offline values are back in the session,
 * the reports are verified and, when every check passes, submitted to the database.
 */
public class ReportCMDReceiver extends ActionNoSessionCMD {

    public String getCMD() {
        return "write_offline_report";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor info = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        JSONObject result = new JSONObject();
        JSONArray verify = new JSONArray();
        // A timed-out session still gets an answer through offlineWrite, with success false and no
        // verify array.
        if (info == null) {
            result.put("success", false);
            result.put("info", "Session timeout");
        } else {
            // verifyAll fills verify, and the verify answer goes into the result whether the
            // checks pass or fail.
            WriteVerifyCMD.verifyAll(req, false, info, verify);
            result.put("verify", verify);
            if (!isVerified(verify)) {
                result.put("success", false);
            } else {
                // The book is submitted only when every check passed. The cast assumes the session
                // shows a write book.
                submit(result, (WriteWorkBook) info.getWorkBook2Show(), info.getWorkBookDefine(), info.getParameterMap4Execute());
            }
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        OfflineUtils.offlineWrite(req, res, writer, result);
    }

    /**
     * Submits the book filled in from the template with the parameters; the result gets success,
     * and on a failure the message (info) and the index of the report that failed.
     */
    public static void submit(JSONObject result, WriteWorkBook book, TemplateWorkBook template, Map parameters) throws Exception {
        try {
            SubmitHelper.submit(book, template, ReportWebUtils.dealWithReportParameters(template, parameters));
            result.put("success", true);
        } catch (WriteSubmitException ex) {
            FRContext.getLogger().error(ex.getMessage(), ex);
            result.put("success", false);
            result.put("info", ex.getMessage());
            result.put("reportIndex", ex.getReportIndex());
        }
    }

    /**
     * The verify answer holds one "fr_verifyinfo" object whose success is true when all passed.
     */
    private static boolean isVerified(JSONArray verify) throws Exception {
        // Only the first item holding fr_verifyinfo decides. Items before it that lack the key are
        // skipped.
        for (int i = 0; i < verify.length(); i++) {
            Object item = verify.get(i);
            if (item instanceof JSONObject && ((JSONObject) item).has("fr_verifyinfo")) {
                Object success = ((JSONObject) item).getJSONObject("fr_verifyinfo").opt("success");
                // A missing or non-boolean success counts as a failure.
                return Boolean.TRUE.equals(success);
            }
        }
        // An array with no fr_verifyinfo object, including an empty array, counts as verified.
        return true;
    }
}
