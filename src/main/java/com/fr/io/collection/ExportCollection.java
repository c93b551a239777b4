/*
 * Holds the exporter and record type chosen for one export request, and runs that export onto a
 * servlet response. Callers get an instance from create(), set both fields, then call doExport. A
 * null record type stands for a format that was not recognised; it is reported through the error
 * handler and no output is written.
 */
package com.fr.io.collection;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.DeclareRecordType;
import com.fr.io.exporter.AppExporter;
import com.fr.log.LogUtils;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.reserve.ExportErrorCollector;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 导出服务参数封装
 *
 */
public class ExportCollection {
    private AppExporter exporter;
    private DeclareRecordType recordType;

    public static ExportCollection create () {
        return new ExportCollection();
    }

    /**
     * Private, so instances come only from create().
     */
    private ExportCollection() {}

    public AppExporter getExporter() {
        return exporter;
    }

    public void setExporter(AppExporter exporter) {
        this.exporter = exporter;
    }

    public DeclareRecordType getRecordType() {
        return recordType;
    }

    public void setRecordType(DeclareRecordType recordType) {
        this.recordType = recordType;
    }

    /**
     * A failing export does not propagate. The exception is logged and kept in
     * ExportErrorCollector under an id made from the current time in milliseconds. The client is
     * then redirected to the servlet mapping with op=export, cmd=export_error and that id as
     * timestamp, so the stored error can be found again.
     */
    public void doExport (HttpServletRequest req, HttpServletResponse res,
                          ReportSessionIDInfor reportSessionIDInfor, String reportFormat) throws Exception {
        if (getRecordType() == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Cannot recognize the specifed export format:" + reportFormat + ",\nThe correct format can be PDF,Excel,Word,SVG,CSV,Text or Image.");
            return;
        }

        final OutputStream out = res.getOutputStream();
        try {
            LogUtils.exportAndLogRecord(exporter, out, new ReportRepositoryDeal(req, reportSessionIDInfor), recordType);
        }  catch (Exception ex) {
            FRContext.getLogger().error(ex.getMessage(), ex);
            String errorId = String.valueOf(System.currentTimeMillis());
            ExportErrorCollector.getInstance().addError(ex, errorId);
            res.sendRedirect(ConfigManager.getProviderInstance().getServletMapping() + "?op=export&cmd=export_error&timestamp=" + errorId);
        }

        // Runs after the export or its error handling; a failure to flush or close the stream is
        // ignored.
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
        }
    }
}
