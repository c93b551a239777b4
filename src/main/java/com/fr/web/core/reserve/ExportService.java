package com.fr.web.core.reserve;

import com.fr.data.NetworkHelper;
import com.fr.io.collection.ExportCollection;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.fun.impl.AbstractExportExtension;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.Service;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Exports the report of a session (op=export&format=...): the format's collection, from the
 * export extension that a plug-in registers or the default one, writes the file. Its commands
 * (cmd=...) check the registration and show the errors of earlier exports.
 */
public class ExportService implements Service {

    /**
     * These are used only when the request has a non-empty cmd parameter.
     */
    private RequestCMDReceiver[] receivers = new RequestCMDReceiver[]{
            new ExportCheckRegister(),
            new ExportErrorAction()
    };

    public String actionOP() {
        return "export";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // A non-empty cmd goes to the commands even when a format is also given.
        if (StringUtils.isNotEmpty(WebUtils.getHTTPRequestParameter(req, "cmd"))) {
            WebActionsDispatcher.dealForActionCMD(req, res, sessionID, receivers);
        } else {
            // Only the exact string "true" counts as embedded.
            dealWithExport(req, res, sessionID, "true".equals(WebUtils.getHTTPRequestParameter(req, "__embed__")));
        }
    }

    /**
     * Exports the session's report in the request's format.
     *
     * @param embed whether the export comes from an embedded page, whose book the session has
     *              already computed; otherwise the book is computed for the export
     */
    public static void dealWithExport(HttpServletRequest req, HttpServletResponse res, String sessionID, boolean embed) throws Exception {
        ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (infor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        // The cache headers are set before the export writes the body, because headers cannot
        // change once the response is committed.
        NetworkHelper.setCacheSettings(res);
        // An extension a plug-in registered under MARK_STRING takes precedence, and without one
        // the default is used.
        AbstractExportExtension extension = (AbstractExportExtension) ExtraReportClassManager.getInstance().getSingle(AbstractExportExtension.MARK_STRING);
        if (extension == null) {
            extension = new DefaultExportExtension();
        }
        String format = WebUtils.getHTTPRequestParameter(req, "format");
        // A missing format becomes "" for the collection, but doExport still gets the raw value,
        // which may be null. The book is computed unless the export is embedded.
        ExportCollection collection = extension.createCollection(req, res, infor, format == null ? "" : format,
                extension.fileName(req, infor), !embed);
        collection.doExport(req, res, infor, format);
    }
}
