/*
 * Runs the write-mode verifiers of a report session and returns their outcome as a JSON array.
 * actionCMD checks one sheet when reportIndex is given and every sheet otherwise, and both paths
 * end in writeVerifyResult, which runs checkReport per sheet. checkReport recalculates the sheet
 * and appends one object per failed verifier through addResult. writeVerifyResult then appends a
 * final object under fr_verifyinfo with the overall success and messages, so failures come first
 * and the summary last.
 */
package com.fr.web.core.action;

import com.fr.data.Verifier;
import com.fr.data.VerifyResult;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.report.ResultReport;
import com.fr.report.report.WriteECReport;
import com.fr.report.write.ReportWriteAttr;
import com.fr.stable.ColumnRow;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 点击数据采集类型的单元格像数据库中录入数据时，需要校验。
 */
public class WriteVerifyCMD extends ActionNoSessionCMD {
    @Override
    public String getCMD() {
        return "write_verify";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor rsi = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // An unknown or expired session goes to the error handler and no JSON is written.
        if (rsi == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        // Paged web mode is on only when cutPage is exactly v. Any other value, or no value, turns
        // it off.
        boolean isPagWeb = ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "cutPage"), "v") ? true : false;

        String reportIndex = WebUtils.getHTTPRequestParameter(req, "reportIndex");

        JSONArray jsonResults = new JSONArray();
        if (reportIndex != null) {
            // A non-numeric reportIndex makes parseInt throw NumberFormatException.
            verifyReport(req, isPagWeb, rsi, Integer.parseInt(reportIndex), jsonResults);
        } else {
            verifyAll(req, isPagWeb, rsi, jsonResults);
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        jsonResults.write(writer);
        writer.flush();
        writer.close();
    }

    /**
     * Scans the sheets in order and stops at the first sheet with no verifier, so later sheets are
     * not checked for invalid verifiers. The summary is then written in order-verify mode with
     * index -1.
     */
    public static void verifyAll(HttpServletRequest req, boolean isPagWeb, ReportSessionIDInfor rsi, JSONArray jsonResults) throws Exception {
        boolean noClassPath = false;
        boolean invalidClassPath = false;
        int reportCount = rsi.getWorkBook2Show().getReportCount();
        for (int reportIndex = 0; reportIndex < reportCount; reportIndex++) {
            WriteECReport write = (WriteECReport) rsi.getWorkBook2Show().getResultReport(reportIndex);
            if (hasNoVerifier(write)) {
                noClassPath = true;
                break;
            }
            if (hasInvalidVerifier(write)) {
                invalidClassPath = true;
            }
        }
        
        writeVerifyResult(noClassPath, invalidClassPath, req, isPagWeb, rsi, true, -1, jsonResults);
    }

    /**
     * Returns true when at least one configured verifier reports itself not valid. A sheet without
     * a ReportWriteAttr counts as having no invalid verifier.
     */
    private static boolean hasInvalidVerifier(WriteECReport write) {
        ReportWriteAttr attr = (ReportWriteAttr)write.getAttributeTarget("ReportWriteAttr");
        if (attr == null){
            return false;
        }
        for (int i = 0; i < attr.getVerifierCount(); i++) {
            if (!attr.getVerifier(i).isValid()){
                return true;
            }
        }
        return false;
    }

    /**
     * Only a WriteECReport is verified. For any other sheet nothing is appended and the reply is
     * an empty array.
     */
    public static void verifyReport(HttpServletRequest req, boolean isPagWeb, ReportSessionIDInfor rsi, int reportIndex, JSONArray jsonResults) throws Exception {
        ResultReport rp = rsi.getWorkBook2Show().getResultReport(reportIndex);
        if (rp instanceof WriteECReport){
            WriteECReport write = (WriteECReport) rp;
            writeVerifyResult(hasNoVerifier(write), hasInvalidVerifier(write), req, isPagWeb, rsi, false, reportIndex, jsonResults);
        }

    }

    /**
     * When invalid is true, the detail gets an empty success value and the class-path message, and
     * no verifier runs. Otherwise every sheet (orderVerify) or the single sheet at reportIndex is
     * checked, and success stays true only if all checks pass. The failure messages collected in
     * msgarray then become the info array.
     */
    private static void writeVerifyResult(boolean containsClassPathError, boolean invalid, HttpServletRequest req, boolean isPagWeb, ReportSessionIDInfor rsi, boolean orderVerify, int reportIndex, JSONArray jsonResults) throws Exception {
        JSONObject resultJo = new JSONObject();
        JSONObject detailJo = new JSONObject();
        if (invalid) {
            putNoClassPathInfo(detailJo);
        } else {
            boolean success = true;
            List<String> msgarray = new ArrayList<String>();

            if (orderVerify) {
                int reportCount = rsi.getWorkBook2Show().getReportCount();
                for (int i = 0; i < reportCount; i++) {
                    WriteECReport write = (WriteECReport) rsi.getWorkBook2Show().getResultReport(i);
                    if (!checkReport(write, jsonResults, req, isPagWeb, rsi, i, msgarray)) {
                        success = false;
                    }
                }

            } else {
                WriteECReport write = (WriteECReport) rsi.getWorkBook2Show().getResultReport(reportIndex);
                success = checkReport(write, jsonResults, req, isPagWeb, rsi, reportIndex, msgarray);
            }

            detailJo.put("success", success);
            if (success) {
                detailJo.put("info", "Verify Successfully!");
            } else {
                detailJo.put("info", msgarray.toArray(new String[msgarray.size()]));
            }
        }
        resultJo.put("fr_verifyinfo", detailJo);
        jsonResults.put(resultJo);
    }

    private static void putNoAttributeInfo(JSONObject jo) throws Exception {
        jo.put("success", "");
        jo.put("info", Inter.getLocText("Not_Set_Verify_Attribute"));
    }

    private static void putNoClassPathInfo(JSONObject jo) throws Exception {
        jo.put("success", "");
        jo.put("info", Inter.getLocText("Not_Set_Verify_Class_Path"));
    }

    private static boolean checkReport(WriteECReport write, JSONArray jsonResults, HttpServletRequest req, boolean isPagWeb, ReportSessionIDInfor rsi, int reportIndex, List<String> msgarray) throws Exception {
        boolean success = true;
        // The sheet is recalculated with the session's execution parameters before checkVerifiers
        // is called.
        write.recalculate(null, rsi.getParameterMap4Execute());

        WebWriteByPageReportCase webWriteCase = null;
        // The page case exists only in paged web mode, which matches addResult, since it reads the
        // case only then.
        if (isPagWeb) {
            ReportRepositoryDeal rd = new ReportRepositoryDeal(req, rsi, 96);
            webWriteCase = new WebWriteByPageReportCase(write, rd, 1);
        }

        VerifyResult[] r = write.checkVerifiers();
        for (int i = 0; i < r.length; i++) {
            VerifyResult verifyResult = r[i];
            Verifier.Status verifyResultTye = verifyResult.getType();
            // Every status other than SUCCESS counts as a failure and gets its own result object.
            if (verifyResultTye != Verifier.Status.SUCCESS){
                success = false;
                addResult(verifyResult, jsonResults, verifyResultTye, isPagWeb, msgarray, reportIndex, webWriteCase);
            }
        }
        return success;
    }

    /**
     * Adds one failure object to jsonResults and one message to msgarray, so in order-verify mode
     * both keep growing across sheets.
     */
    private static void addResult(VerifyResult verifyResult, JSONArray jsonResults, Verifier.Status status, boolean isPagWeb, List<String> msgarray, int reportIndex, WebWriteByPageReportCase webWriteCase) throws Exception {
        JSONObject jo = JSONObject.create();
        jsonResults.put(jo);
        String locMsg = verifyResult.toMessage(status);

        verifyResult.mixJSONObject(jo, status, reportIndex);

        // When the result names cells, they are listed under columnrows. In paged mode the page of
        // each cell is also listed under pages, at the same position.
        if (verifyResult.getColumnRows() != null) {
            jo.put("columnrows", verifyResult.getColumnRows());

            if (isPagWeb) {
                int[] pages = new int[verifyResult.getColumnRows().length];

                for (int i = 0; i < verifyResult.getColumnRows().length; i++) {
                    pages[i] = webWriteCase.getCellPage(ColumnRow.valueOf(verifyResult.getColumnRows()[i]));
                }

                jo.put("pages", pages);
            }

            // The cell names are joined with no separator and placed before the message, followed
            // by a colon.
            String res = "";
            for (int j = 0; j < verifyResult.getColumnRows().length; j++) {
                res += verifyResult.getColumnRows()[j];
            }
            locMsg = res + ":" + locMsg;
        }
        jo.put("reportIndex", reportIndex);
        msgarray.add(locMsg);
    }

    /**
     * A sheet without a ReportWriteAttr, or with zero verifiers, counts as having none.
     */
    private static boolean hasNoVerifier(WriteECReport report) {
        ReportWriteAttr attr = (ReportWriteAttr) report.getAttributeTarget("ReportWriteAttr");
        return attr == null ? true : attr.getVerifierCount() == 0;
    }
}
