package com.fr.report.fun;

import com.fr.io.collection.ExportCollection;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.ExcelExportType;
import com.fr.web.core.ReportSessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Plugin hook: supplies excel exporters for an export type.
 */
public interface ExcelExportAppProvider {

    /**
     * The export type this provider handles.
     */
    String exportType();

    /**
     * The collection for a large data export of the session, written to the response under the
     * given file name.
     */
    ExportCollection createLargeDataExportCollection(HttpServletRequest req, HttpServletResponse res,
                                                     ReportSessionIDInfor infor, String fileName, ExcelExportType type);

    /**
     * The exporter that writes the collection in the given excel type.
     */
    AppExporter<Boolean> createAppExporter(ExportCollection export, ExcelExportType type, ReportSessionIDInfor infor);
}
