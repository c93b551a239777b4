package com.fr.report.fun.impl;

import com.fr.io.collection.ExportCollection;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the export extensions: names the exported file and makes the export collection of a
 * format.
 */
public abstract class AbstractExportExtension {

    /**
     * The mark the export extension is registered under.
     */
    public static final String MARK_STRING = "ExportExtensionProcessor";

    /**
     * The name of the exported file.
     */
    public abstract String fileName(HttpServletRequest request, SessionIDInfor infor) throws Exception;

    /**
     * The collection that exports the session in the given format.
     */
    public abstract ExportCollection createCollection(HttpServletRequest request, HttpServletResponse response,
                                                      ReportSessionIDInfor infor, String formatStr,
                                                      String fileName, boolean calculate) throws Exception;
}
