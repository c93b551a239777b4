/*
 * Writes a session's filled report back through SubmitHelper for the "submit_w_report" command,
 * either for the one sheet named by reportIndex or for the whole workbook. It records the submit
 * duration with the performance recorder. It then replies with a JSON array holding one object,
 * whose fr_submitinfo entry carries a success flag and any failure text. A WriteSubmitException
 * becomes failure info in the reply, while other exceptions propagate to the caller.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.performance.PerformanceManager;
import com.fr.performance.info.ISubmitInfo;
import com.fr.plugin.ExtraClassManager;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.ReportWriteAttr;
import com.fr.report.write.SubmitHelper;
import com.fr.stable.ColumnRow;
import com.fr.stable.ReportFunctionProcessor;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;
import com.fr.write.WriteSubmitException;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 提交SessionID对应的报表,写回DB
 *
 */
public class SubmitReportAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "submit_w_report";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // 获取此次请求的sessionid所对应的已执行的Workbook
        ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (infor == null) {
        	ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID +"\" time out.");
            return;
        }
        boolean success = true;
        // hasSubmitVisitor starts as true so that "success": false is still written after a
        // WriteSubmitException; it is recomputed only after a submit that did not throw.
        boolean hasSubmitVisitor = true;
        String failinfo = "";
        long start = System.currentTimeMillis();

        String reportIndex = WebUtils.getHTTPRequestParameter(req, "reportIndex");
        try {
            TemplateWorkBook tWorkBook = infor.getWorkBookDefine();
             
            // reportIndex is converted with Integer.parseInt, so a non-numeric value throws a
            // NumberFormatException, which is not caught here.
            if (reportIndex != null) {
                SubmitHelper.submit(
                        (WriteWorkBook) infor.getWorkBook2Show(),
                        tWorkBook,
                        ReportWebUtils.dealWithReportParameters(infor.getWorkBookDefine(),
                                infor.getParameterMap4Execute()), Integer.parseInt(reportIndex), false);
            } else {
                SubmitHelper.submit(
                        (WriteWorkBook) infor.getWorkBook2Show(),
                        tWorkBook,
                        ReportWebUtils.dealWithReportParameters(infor.getWorkBookDefine(),
                                infor.getParameterMap4Execute()));
            }
            // After a successful submit, the success key is written only when the submitted sheet
            // has at least one submit visitor, or, with no index, when any sheet has one;
            // otherwise fr_submitinfo has no success key.
            hasSubmitVisitor = hasSubmitVisitor(tWorkBook, reportIndex);
        } catch (WriteSubmitException ex) {
        	String errorInfo = ex.getMessage();
        	FRContext.getLogger().error(errorInfo, ex);

            // failinfo is the message text after the first occurrence of
            // ReportWriteAttr.ERROR_PREFIX: if the prefix starts at index i, the cut starts at i
            // plus the prefix length.
            failinfo = errorInfo.substring(errorInfo.indexOf(ReportWriteAttr.ERROR_PREFIX) + ReportWriteAttr.ERROR_PREFIX.length(), errorInfo.length());
            success = false;

            // For a whole-workbook submit, the failing sheet index comes from the exception, so
            // the reply can still point at that sheet.
            if (reportIndex == null) {
                reportIndex = ex.getReportIndex() + "";
            }
        }  
        
        // The elapsed time covers parameter handling and the submit, and it is recorded even when
        // a WriteSubmitException was caught.
        recordSubmitTime(System.currentTimeMillis() - start);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        JSONArray ja = new JSONArray();
        JSONObject jo = new JSONObject();
        JSONObject jor = new JSONObject();

        if (hasSubmitVisitor) {
            jor.put("success", success);
        }

        putFailInfo(jor, failinfo, reportIndex);

        jo.put("fr_submitinfo", jor);
        ja.put(jo);
        writer.print(ja);
        writer.flush();
        writer.close();
    }

    /**
     * Adds failinfo only when it is non-empty. For a column-type mismatch, every occurrence of the
     * key "FR-Engine-Write_Column_Type_Mismatch" is removed, and the rest is parsed with
     * ColumnRow.valueOf. Any result other than ColumnRow.ERROR attaches a "failedcell" array with
     * that cell, a localized message and the sheet index. The function processor, when present,
     * records the reminder before parsing.
     */
    private void putFailInfo(JSONObject jo, String failinfo, String reportIndex) throws JSONException {
        ColumnRow cr;
        JSONObject jor;
        if (StringUtils.isNotEmpty(failinfo)) {
            jo.put("failinfo", failinfo);
            if (failinfo.startsWith("FR-Engine-Write_Column_Type_Mismatch")) {
                FunctionProcessor processor = ExtraClassManager.getInstance().getFunctionProcessor();
                if (processor != null) {
                    processor.recordFunction(ReportFunctionProcessor.WRITE_SUBMIT_FAILED_REMINDER);
                }
                cr = ColumnRow.valueOf(failinfo.replace("FR-Engine-Write_Column_Type_Mismatch", ""));
                if (cr != ColumnRow.ERROR) {
                    jor = JSONObject.create();
                    jor.put("columnrows", new ColumnRow[]{cr,});
                    jor.put("message", Inter.getLocText("FR-Engine-Write_Column_Type_Mismatch"));
                    jor.put("reportIndex", reportIndex);
                    jo.put("failedcell", JSONArray.create().put(jor));
                }
            }
        }

    }

    /**
     * Wraps the elapsed milliseconds in an ISubmitInfo from the performance info factory and hands
     * it to the performance recorder.
     */
    private void recordSubmitTime(long l) {
        ISubmitInfo submitInfo = PerformanceManager.getInfoFactory().createSubmitInfo();
        submitInfo.setSubmitTime(l);
        PerformanceManager.getRecorder().recordSubmitInfo(submitInfo);
    }

    /**
     * With a null reportIndex, scans the sheets in order and stops at the first one whose
     * ReportWriteAttr has a submit visitor count above zero; otherwise it checks only the parsed
     * index. A sheet without that attribute counts as having none. Each template report is cast to
     * WorkSheet.
     */
    public static boolean hasSubmitVisitor(TemplateWorkBook tWorkBook, String reportIndex) {
        boolean hasSubmitVisitor = false;
        if (reportIndex == null) {
            for (int i = 0; i < tWorkBook.getReportCount(); i++) {
                ReportWriteAttr attr = (ReportWriteAttr) ((WorkSheet) tWorkBook.getTemplateReport(i)).getAttributeTarget("ReportWriteAttr");
                if (attr != null && attr.getSubmitVisitorCount() > 0) {
                    hasSubmitVisitor = true;
                    break;
                }
            }
        } else {
            ReportWriteAttr attr = (ReportWriteAttr) ((WorkSheet) tWorkBook.getTemplateReport(Integer.parseInt(reportIndex))).getAttributeTarget("ReportWriteAttr");
            if (attr != null && attr.getSubmitVisitorCount() > 0) {
                hasSubmitVisitor = true;
            }
        }
        return hasSubmitVisitor;
    }
}
