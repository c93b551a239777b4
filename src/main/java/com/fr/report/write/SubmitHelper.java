/*
 * Submits a write workbook's reports through each report's ReportWriteAttr. The three-argument
 * submit loops over every report in shared mode with one connection map, so all reports on the
 * same database use one connection. On failure it rolls back every connection in that map and
 * rethrows with the failing report's index; its finally block commits the map's connections.
 */
package com.fr.report.write;

import com.fr.data.core.db.DBUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.plugin.ExtraClassManager;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.report.WriteECReport;
import com.fr.stable.ReportFunctionProcessor;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.web.core.action.ProcessPercent;
import com.fr.write.WriteSubmitException;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SubmitHelper {

    /**
     * Starts a fresh connection map for a single-report submit.
     */
    public static void submit(WriteWorkBook workbook, TemplateWorkBook data, Map percentMap, int reportIndex, boolean isShare) throws WriteSubmitException {
        //所有连接
        Map contMap = new HashMap();
        submit(workbook, data, percentMap, reportIndex, isShare, contMap);
    }

    public static void submit(WriteWorkBook workbook, TemplateWorkBook data, Map percentMap, int reportIndex, boolean isShare, Map contMap) throws WriteSubmitException {
        //记录提交功能的使用
        FunctionProcessor processor = ExtraClassManager.getInstance().getFunctionProcessor();
        if (processor != null) {
            processor.recordFunction(ReportFunctionProcessor.WRITE_SUBMIT);
        }
        // A report with no write attributes returns early, and its cells are not reset.
        WriteECReport report = workbook.getWriteReport(reportIndex);
        ReportWriteAttr writeAttr = (ReportWriteAttr) report.getAttributeTarget(ReportWriteAttr.XML_TAG);
        if (writeAttr == null) {
            return;
        }
        if (writeAttr.getSubmitVisitorCount() > 0) {
            writeAttr.submit(report, data, percentMap, isShare, contMap);
        }
        //重置单元格的原始值和新增标记
        for (Iterator ite = report.cellIterator(); ite.hasNext(); ) {
            WriteCellElement ce = (WriteCellElement) ite.next();
            ce.resetOriValue();
            ce.setNewInsert(false);
        }
    }


    public static void submit(WriteWorkBook workbook, TemplateWorkBook data, Map percentMap) throws WriteSubmitException {
        if (workbook == null || data == null) {
            return;
        }

        Map condMap = new HashMap();
        // Updated before each report, so the catch can name the report that failed.
        int reportIndex = 0;
        ProcessPercent percent = (ProcessPercent) percentMap.get(ProcessPercent.PERCENT_TAG);
        ProcessPercent.setProgress(percent, (short) 1, true, data.getReportCount());
        try {
            int sz = workbook.getReportCount();
            for (int i = 0; i < sz; i++) {
                reportIndex = i;
                ProcessPercent.setProgress(percent, (short) 1, false, i);
                com.fr.report.write.SubmitHelper.submit(workbook, data,
                        percentMap, i, true, condMap);
            }
        } catch (WriteSubmitException ex) {
            // Every connection that any report opened is rolled back here, because in shared mode
            // ReportWriteAttr leaves finishing them to this method.
            for (Iterator it = condMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry condEntry = (Map.Entry) it.next();
                Connection conn = (Connection) condEntry.getValue();
                DBUtils.rollback(conn);
            }
            throw new WriteSubmitException("submiter error happens.\n" + ex.getMessage(), ex)
                    .setBuiltinFailAndIndex(ex.isBuiltinFail(), reportIndex);
        } finally {
            DBUtils.commitConnections(condMap);
        }
    }
}
