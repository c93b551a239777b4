/*
 * Handles the "es_verify" command for the Excel submit process named by the "processid" parameter.
 * It runs every report's verifiers on the process book and replies with a per-report
 * success/warning JSON object. When error cells are found, it also exports the book as an .xls
 * file with those cells painted red and their messages collected. actionCMD checks that the
 * process exists and is in state 1, then verifies only if some template report carries a
 * "ReportWriteAttr" attribute. exportWithVerify drives verifyReports, which calls markErrorCells
 * for each ERROR result. These methods share the rc_errorMessages array (one cell-to-message map
 * per report index) and the two-flag result array, and the process ends in state 2 or 3.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.data.Verifier;
import com.fr.data.VerifyResult;
import com.fr.file.CacheManager;
import com.fr.general.Inter;
import com.fr.io.exporter.ExcelExporter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitManager;
import com.fr.write.web.excel.SubmitProcess;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcelSubmitDeleteCMD extends ActionNoSessionCMD {

    public String getCMD() {
        return "es_verify";
    }

    /**
     * Action.
     *
     * @param request
     * @param response
     * @throws Exception
     */
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // 读取processid
        String processID = WebUtils.getHTTPRequestParameter(request, "processid");
        // A process that cannot be found is reported to the client as "Timeout".
        SubmitProcess process = ExcelSubmitManager.getSubmitProcess(processID);

        PrintWriter pw = WebUtils.createPrintWriter(response);

        if (process == null) {
            JSONObject jo = new JSONObject();
            jo.put("error", "Timeout");
            jo.write(pw);
        } else if (process.getProcessState() != 1) {
            JSONObject jo = new JSONObject();
            jo.put("error", "Process state is " + process.getProcessStateString() + ", can not do verify!");
            jo.write(pw);
        } else {
            ProcessPercent pp = process.getProcessPercent();
            pp.setLevel1Progress(1);

            if (process.getBook() == null || process.getTemplate() == null) {
                // 没有Book, 则出错了
                JSONObject jo = new JSONObject();
                jo.put("error", "Process param wrong!");
                jo.write(pw);
            } else {
                WriteWorkBook book = process.getBook();

                JSONObject jo = new JSONObject();
                Map[] postilMap = new Map[book.getReportCount()];

                // Index 0 becomes true once any existing cell is marked in error. Index 1 starts
                // true and turns false on any non-success verifier result.
                boolean[] isSuccess = new boolean[]{false, true}; //0:是否有错误, 1:是否校验成功

                // While verification runs the state is 0, so another es_verify on the same process
                // is refused by the state-1 check above.
                process.setProcessState(0);
                // 看模板中是否使用到了ReportWriteAttr, 没有使用则直接返回
                int j = 0, reportCount = process.getTemplate().getReportCount();
                for (int i = 0; i < reportCount; i++) {
                    // Every template report must be a WorkSheet, or this cast throws.
                    WorkSheet ws = (WorkSheet) process.getTemplate().getTemplateReport(i);
                    Object attri = ws.getAttributeTarget("ReportWriteAttr");
                    if (attri != null) {
                        j = 1;
                    }
                }
                if (j != 0) {
                    // The request parameters are handed on so verifier formulas can read them
                    // through a parameter namespace.
                    exportWithVerify(book, postilMap, isSuccess, jo, process, pw, processID, pp, WebUtils.parameters4SessionIDInfor(request));
                } else {
                    jo.put("noattr", true);
                    jo.write(pw);
                }
            }
        }

        pw.flush();
        pw.close();
    }

    /*@
      @ 校验报表, 有出错的单元格时导出标注了错误的Excel文件
      @
      @param book 要导出的Book
      @param rc_errorMessages 所有导出ws中需要标注的cell和对应的备注
      @param result 校验的结果
      @param jo
      @param process 记载了提交的状态和结果
      @param processID
      */
    private void exportWithVerify(WriteWorkBook book,
                                  Map[] rc_errorMessages,
                                  boolean[] result,
                                  JSONObject jo,
                                  SubmitProcess process,
                                  PrintWriter pw,
                                  String processID,
                                  ProcessPercent pp,
                                  Map sessionMap) throws Exception {
        // The start time is used for the elapsed-time log line written after a normal finish.
        long start = System.currentTimeMillis();
        try {
            // 进行校验
            verifyReports(book, rc_errorMessages, jo, result, pp, sessionMap);

            // 有出错的单元格
            if (result[0]) {
                // The flag is set before exporting, so it stays in the reply even when the export
                // fails and "exporterror" is added.
                jo.put("exportfile", true);

                ExcelExporter exporter3 = new ExcelExporter();
                exporter3.setPostilMap(rc_errorMessages);
                // Writing the file and recording its path on the process happen under the process
                // lock.
                synchronized (process) {
                    try {
                        // The file name is derived from the process id, so repeated verification
                        // of one process overwrites the same file.
                        File file3 = ExcelSubmitDeleteCMD.this.createErrorFile(processID);
                        // 导出book至file3所表示的文件中
                        FileOutputStream f3 = new FileOutputStream(file3);
                        // The exported book already carries the red backgrounds applied by
                        // markErrorCells, and rc_errorMessages is given to the exporter as its
                        // postil map.
                        exporter3.export(f3, book);
                        process.setFilePath(file3.getAbsolutePath());
                        f3.flush();
                        f3.close();
                    } catch (Exception e) {
                        // An export failure is reported in the JSON and logged, but does not
                        // change the verification outcome or the final state.
                        jo.put("exporterror", "" + e.getMessage());
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }

            }

            jo.write(pw);
        } catch (Exception e) {
            // 出异常了, 把关键变量置为null
            process.setDealTime(System.currentTimeMillis());

            // On any exception the state becomes 3 and the book and template are released before
            // the exception is rethrown. The finally block then sees state 3 and leaves it alone.
            process.setProcessState(3);
            process.setBook(null);
            process.setTemplate(null);

            throw e;
        } finally {
            // 还没有被设置为异常状态
            if (process.getProcessState() != 3) {
                process.setDealTime(System.currentTimeMillis());
                process.setProcessState(result[1] ? 2 : 3);
                if (!result[1]) {
                    process.setBook(null);
                    process.setTemplate(null);
                }
            }
        }
        // Exceptions are rethrown above, so the time taken is logged only for runs that finish
        // normally.
        long end = System.currentTimeMillis();
        FRContext.getLogger().info(Inter.getLocText(new String[]{"Verify", "INFO-Time_Taken", "Milliseconds"}, new String[]{"", end - start + ""}));
    }

    /*@
      @ 对book里面的每一个sheet进行校验, 生成errorMessages等属性于result中
      @
      @param book
      @param rc_errorMessages  做好了校验注释标或
      @param result
      @param result[0] 是否有错的标志
      @param result[1] 是否校验成功
      */
    private void verifyReports(WriteWorkBook book, Map[] rc_errorMessages, JSONObject jo,
                               boolean[] result, ProcessPercent pp, Map sessionMap)
            throws Exception {
        // The second-level progress total is the report count, and the progress value is set to
        // each report's index before that report is checked.
        pp.setLevel2Total(book.getReportCount());

        for (int i = 0, reportCount = book.getReportCount(); i < reportCount; i++) {
            WriteECReport report = book.getWriteReport(i);
            pp.setLevel2Progress(i);

            // For calculatable sheets, the progress tracker and the session parameter map are
            // placed on the sheet's calculator before its verifiers run.
            if (report instanceof CalculatableResWorkSheet) {
                ((CalculatableResWorkSheet) report).getSE().calculator.setAttribute(ProcessPercent.PERCENT_TAG, pp);
                ((CalculatableResWorkSheet) report).getSE().calculator.pushNameSpace
                        (ParameterMapNameSpace.create(sessionMap));
            }

            //根据规则获取错误信息
            VerifyResult[] verifyResult = report.checkVerifiers();
            // success covers only this report, while result[1] covers the whole book.
            boolean success = true;
            JSONArray tempJas = new JSONArray();
            for (int j = 0; j < verifyResult.length; j++) {
                VerifyResult vr = verifyResult[j];
                Verifier.Status type = vr.getType();
                // Any non-success status fails the report, but only ERROR marks cells and adds its
                // message to the warning list. Other failing statuses give success false with no
                // warning array.
                if (type != Verifier.Status.SUCCESS) {
                    success = false;
                    result[1] = false;
                    if (type == Verifier.Status.ERROR) {
                        markErrorCells(vr, rc_errorMessages, report, i, result);

                        tempJas.put(vr.getMessage());
                    }
                }
            }

            JSONObject jo2 = new JSONObject();
            if (success) {
                jo2.put("success", true);
            } else {
                jo2.put("success", false);
                if (tempJas.length() > 0) {
                    jo2.put("warning", tempJas);
                }
            }
            // The entries are keyed by report name, for example
            // {"Sheet1":{"success":true},"Sheet2":{"success":false,"warning":["msg"]}}, so two
            // reports with the same name keep only the later entry.
            jo.put(book.getReportName(i), jo2);
        }
    }

    /*@
      @ 标注出错单元格的样式
      @
      @param vr
      @param rc_errorMessages
      @param report
      @param reportIndex
      @param result 用于标识sheet页中出现了错误的单元格
      */
    private void markErrorCells(VerifyResult vr, Map[] rc_errorMessages, WriteECReport report,
                                int reportIndex, boolean[] result) {
        // The verifier's map goes from a report index (Integer) to a set of ColumnRow cells.
        Map rc_errors = vr.getSheetColumnRowMap();

        //额外的cns
        String[] cns = vr.getColumnRows();
        // The extra cell names are parsed with ColumnRow.valueOf and added under the current
        // report's index, creating the map and the set when they are absent.
        if (!ArrayUtils.isEmpty(cns)) {
            if (rc_errors == null) {
                rc_errors = new HashMap(2);
            }
            Set set = (Set) rc_errors.get(new Integer(reportIndex));
            if (set == null) {
                set = new HashSet();
                rc_errors.put(new Integer(reportIndex), set);
            }
            for (int ii = 0; ii < cns.length; ii++) {
                set.add(ColumnRow.valueOf(cns[ii]));
            }
        }

        if (rc_errors != null && !rc_errors.isEmpty()) {
            for (Iterator rci = rc_errors.entrySet().iterator(); rci.hasNext(); ) {
                Map.Entry entry = (Map.Entry) rci.next();
                int rindex = ((Integer) entry.getKey()).intValue();
                // Each report index's message map is created on first use. The index must be below
                // the book's report count for the array access to succeed.
                Map errorMessages = rc_errorMessages[rindex];
                if (errorMessages == null) {
                    errorMessages = new HashMap();
                    rc_errorMessages[rindex] = errorMessages;
                }
                Set cs = (Set) entry.getValue();
                for (Iterator ci = cs.iterator(); ci.hasNext(); ) {
                    ColumnRow cr = (ColumnRow) ci.next();
                    int col = cr.getColumn();
                    int row = cr.getRow();

                    // Only cells that exist get a red background, derived from their current
                    // style, and only they raise the error flag; missing cells are skipped.
                    CellElement ce = report.getCellElement(col, row);
                    if (ce != null) {
                        Style cellStyle = ce.getStyle();
                        cellStyle = cellStyle.deriveBackground(ColorBackground.getInstance(Color.RED));
                        ce.setStyle(cellStyle);

                        // When several verifiers fail on one cell, their messages are joined with
                        // a newline, for example "too big\nrequired".
                        Object message = errorMessages.get(cr);
                        errorMessages.put(cr, message == null ? vr.getMessage() : message + "\n" + vr.getMessage()); // 校验出来的错误说明在cell的备注里
                        result[0] = true;
                    }
                }
            }
        }
    }

    private File createErrorFile(String processID) {
        // The lock on the command object keeps concurrent requests from racing to create the
        // "submit-error-temp" folder under the cache directory. The returned file is named
        // ESEF_<processID>.xls and is marked for deletion when the JVM exits.
        synchronized (this) {
            File folderFileProvider = new File(CacheManager.getProviderInstance().getCacheDirectory(), "submit-error-temp");
            if (!folderFileProvider.exists()) {
                StableUtils.mkdirs(folderFileProvider);
            }
            File tmp = new File(folderFileProvider, "ESEF_" + processID + ".xls");
            tmp.deleteOnExit();
            return tmp;
        }
    }
}
