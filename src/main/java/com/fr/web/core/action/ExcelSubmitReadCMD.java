package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.report.TemplateReport;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ActorFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.upload.SmartFileManager;
import com.fr.web.reportlet.TemplateReportlet;
import com.fr.web.request.AbstractReportletRequest;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitManager;
import com.fr.write.web.excel.ExcelSubmitTask;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;
import com.fr.write.web.excel.SubmitProcess;
import com.fr.write.web.excel.WebExcelUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the Excel file uploaded for a registered process (cmd=es_read, processid): the report of
 * the task is executed for writing with the parameters of the request, and the values of each
 * Excel sheet are written into the cells at the same places of the report of the same index.
 * The process is then ready to be verified.
 */
public class ExcelSubmitReadCMD extends ActionNoSessionCMD {

    public String getCMD() {
        return "es_read";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String processID = WebUtils.getHTTPRequestParameter(req, "processid");
        SubmitProcess process = ExcelSubmitManager.getSubmitProcess(processID);
        JSONObject jo = new JSONObject();
        if (process == null) {
            jo.put("error", "Timeout!");
        } else if (process.getProcessState() != SubmitProcess.STATE_WAITING) {
            jo.put("error", "Process state is " + process.getProcessStateString() + ", can not read!");
        } else {
            // The state is set before the work starts, so a later es_read finds the process no
            // longer waiting.
            process.setProcessState(SubmitProcess.STATE_DEALING);
            process.getProcessPercent().setLevel1Progress(0);
            try {
                ExcelSubmitTask task = ExcelSubmitTaskDAO.getInstance().findByID(process.getTaskId());
                // Read as every reportlet is, so the same checks apply.
                TemplateWorkBook template = task == null ? null
                        : new TemplateReportlet(task.getReportPath()).createReport(AbstractReportletRequest.getInstance(req));
                // A task that is no longer found, or a report that cannot be created, fails the
                // process here.
                if (template == null) {
                    throw new Exception("No Report found!");
                }
                TemplateWorkBook excel = WebExcelUtils.readUploadedBook(req, processID);
                Map parameters = WebUtils.parameters4SessionIDInfor(req);
                WriteWorkBook book = (WriteWorkBook) template.execute(parameters, ActorFactory.getActor("write"));
                // Only sheets present in both are filled. An Excel file with 3 sheets on a report
                // of 2 fills sheets 0 and 1 and ignores the third.
                int count = Math.min(excel.getReportCount(), book.getReportCount());
                process.getProcessPercent().setLevel2Total(count);
                for (int i = 0; i < count; i++) {
                    // Progress is the index of the sheet about to be filled, so it runs from 0 to
                    // count-1.
                    process.getProcessPercent().setLevel2Progress(i);
                    fill(book.getWriteReport(i), excel.getTemplateReport(i));
                    // Recalculation follows the fill, so formulas that depend on the written cells
                    // use the uploaded values.
                    book.getWriteReport(i).recalculate(book.getWriteReport(i), parameters);
                }
                // The book and template stay on the process for the verify step that follows.
                process.setBook(book);
                process.setTemplate(template);
                process.setProcessState(SubmitProcess.STATE_READ);
                jo.put("success", true);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                // On failure the process ends in the error state, and its message becomes the
                // answer.
                process.setProcessState(SubmitProcess.STATE_ERROR);
                jo.put("error", e.getMessage());
            } finally {
                // This runs on success and on failure alike: the deal time is stamped and the
                // uploaded file is removed, so a failed read needs a new upload.
                process.setDealTime(System.currentTimeMillis());
                SmartFileManager.getInstance().removeFile(processID);
            }
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        jo.write(writer);
        writer.flush();
        writer.close();
    }

    /**
     * Writes the values of the Excel sheet into the cells of the report at the same places.
     */
    private static void fill(WriteECReport report, TemplateReport sheet) {
        // A sheet that is not a WorkSheet leaves the report unchanged.
        if (!(sheet instanceof WorkSheet)) {
            return;
        }
        for (Iterator it = ((WorkSheet) sheet).cellIterator(); it.hasNext(); ) {
            CellElement cell = (CellElement) it.next();
            // Only places where the report already has a cell are written. Excel values anywhere
            // else are dropped.
            if (report.getCellElement(cell.getColumn(), cell.getRow()) != null) {
                report.setCellValue(cell.getColumn(), cell.getRow(), cell.getValue());
            }
        }
    }
}
