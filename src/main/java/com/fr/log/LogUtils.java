package com.fr.log;

import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.general.LogConfig;
import com.fr.io.exporter.AppExporter;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetCreater;
import com.fr.page.PageSetProvider;
import com.fr.report.report.ResultReport;
import com.fr.report.stable.fun.Actor;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionIDInfor;

import java.io.OutputStream;
import java.util.Map;

/**
 * Runs executions and exports and keeps their records in the log (see FRLogManager), as the
 * LogConfig in force allows.
 */
public class LogUtils {

    /**
     * The memory a cell of a result takes, estimated in bytes.
     */
    private static final long BYTES_PER_CELL = 100L;

    private LogUtils() {
    }

    /**
     * Executes the template with the parameters and records the execution (parameters, time,
     * SQL, memory) when page executions are recorded.
     */
    public static ResultWorkBook executeAndLogRecord(TemplateWorkBook tplBook, String bookPath, Map paraMap, Actor actor) {
        String param = FRLogger.createParamString(paraMap);
        // The start is declared before executing, and the SQL content is read only after the
        // execution.
        FRLogManager.declareExecuteStart(bookPath, param, DeclareRecordType.EXECUTE_TYPE_PAGE);
        long start = System.currentTimeMillis();
        // If the execution throws, nothing is written to the server log or recorded.
        ResultWorkBook book = tplBook.execute(paraMap, actor);
        long cost = System.currentTimeMillis() - start;
        // Always written to the server log; only the record below depends on LogConfig.
        performanceRecord(book, cost);
        recordExecuteInfo(bookPath, DeclareRecordType.EXECUTE_TYPE_PAGE,
                new ExecuteInfo(param, cost, FRLogManager.getDeclareSQLContent(), calResultWorkBookMemory(book)));
        return book;
    }

    /**
     * Exports the result book of the session of the repository and records the export.
     */
    public static void exportAndLogRecord(AppExporter exporter, OutputStream out, ReportRepositoryDeal repo,
                                          DeclareRecordType recordType) throws Exception {
        SessionIDInfor session = RepositoryHelper.getSessionIDInfor(repo);
        // A null session is not a ReportSessionIDInfor either, so it also throws.
        if (!(session instanceof ReportSessionIDInfor)) {
            throw new IllegalArgumentException("No report session to export.");
        }
        ReportSessionIDInfor reportSession = (ReportSessionIDInfor) session;
        exportAndLogRecord(exporter, out, repo, recordType, session, reportSession.getBookPath(),
                reportSession.getWorkBook2Show(), null);
    }

    /**
     * Exports the pages made by pageSet (when given), or else the book, and records the export.
     */
    public static void exportAndLogRecord(AppExporter exporter, OutputStream out, ReportRepositoryDeal repo,
                                          DeclareRecordType recordType, SessionIDInfor session, String bookPath,
                                          ResultWorkBook book, PageSetCreater pageSet) throws Exception {
        // The time covers building the page set and the export.
        long start = System.currentTimeMillis();
        // When there is no page set, or it makes none, the book is exported.
        PageSetProvider pages = pageSet == null ? null : pageSet.createPageSet();
        if (pages != null) {
            exporter.export(out, pages);
        } else {
            exporter.export(out, book);
        }
        // Recorded only after the export returns; a null record type leaves the type text empty.
        if (LogConfig.getLogConfig().isRecordExp()) {
            FRLogManager.record(recordType, bookPath,
                    "export " + (recordType == null ? "" : recordType.getTypeString())
                            + ", time=" + (System.currentTimeMillis() - start) + "ms" + sessionInfo(session));
        }
    }

    /**
     * Writes the time and size of an execution to the server log.
     */
    public static void performanceRecord(ResultWorkBook book, long costTime) {
        long cells = countCells(book);
        // Bytes shifted right by 10 give whole KB: 2048 cells are 204800 bytes, shown as 200KB.
        FRLogger.getLogger().info("Executed in " + costTime + "ms, " + cells + " cells (about "
                + (cells * BYTES_PER_CELL >> 10) + "KB).");
    }

    /**
     * The memory the result takes, estimated from its count of cells, in bytes.
     */
    public static long calResultWorkBookMemory(ResultWorkBook book) {
        // For example, 1000 cells give 100000 bytes.
        return countCells(book) * BYTES_PER_CELL;
    }

    private static long countCells(ResultWorkBook book) {
        long cells = 0;
        // A null book has no cells, and null sheets are skipped.
        for (int i = 0, count = book == null ? 0 : book.getReportCount(); i < count; i++) {
            ResultReport report = book.getResultReport(i);
            if (report != null) {
                // Multiplied as long because rows times columns can pass the int range: 100000 by
                // 50000 is 5e9.
                cells += (long) report.getRowCount() * report.getColumnCount();
            }
        }
        return cells;
    }

    /**
     * Records an execution, when executions of its kind are recorded.
     */
    public static void recordExecuteInfo(String bookPath, DeclareRecordType type, ExecuteInfo info) {
        if (isExecuteRecorded(type)) {
            FRLogManager.record(type, bookPath, "execute: " + info);
        }
    }

    /**
     * Records an access served from a cached result (nothing executed).
     */
    public static void recordAccessNoExecuteInfo(String bookPath, DeclareRecordType type, ExecuteInfo info) {
        // Uses the same LogConfig flags as executions.
        if (isExecuteRecorded(type)) {
            FRLogManager.record(type, bookPath, "access (cached): " + info);
        }
    }

    /**
     * Records a print, when prints are recorded.
     */
    public static void recordPrintInfo(String bookPath, Map parameters, DeclareRecordType type, SessionIDInfor session) {
        if (LogConfig.getLogConfig().isRecordPrt()) {
            FRLogManager.record(type, bookPath, "print: params=[" + FRLogger.createParamString(parameters) + "]"
                    + sessionInfo(session));
        }
    }

    /**
     * Records the parameters a user executed a template (by its id) with.
     */
    public static void recordParamsExeRecord(String templateId, String parameters, String userName) {
        // Always recorded as a page execution and under the page flag, whatever the template is.
        if (LogConfig.getLogConfig().isRecordExe4page()) {
            FRLogManager.record(DeclareRecordType.EXECUTE_TYPE_PAGE, templateId,
                    "parameters of " + userName + ": " + parameters);
        }
    }

    private static String sessionInfo(SessionIDInfor session) {
        return session == null ? "" : ", session=" + session.getSessionID();
    }

    private static boolean isExecuteRecorded(DeclareRecordType type) {
        LogConfig config = LogConfig.getLogConfig();
        // Only the form type uses the form flag; every other type, null included, uses the page
        // flag.
        return type == DeclareRecordType.EXECUTE_TYPE_FORM ? config.isRecordExe4form() : config.isRecordExe4page();
    }
}
