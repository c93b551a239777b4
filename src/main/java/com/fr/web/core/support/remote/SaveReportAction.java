/*
 * Saves a file uploaded by a remote designer for the design_save_report command. A request is
 * dropped silently, with only a debug log entry, when the path or prefix contains a .. segment,
 * when the user lacks file privilege, or when checkReportletLock refuses. Otherwise the body is
 * stored by type: .cpt content is decoded and read into a WorkBook, .frm and .form content goes to
 * saveForm, and anything else is written as UTF-8 text through env.writeBean under the design
 * prefix.
 */
package com.fr.web.core.support.remote;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.io.IOFile;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.form.FormOperator;
import com.fr.general.http.HttpClient;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.impl.WorkBook;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.StableUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.DebugLogProvider;
import com.fr.web.core.action.AbstractRemoteDesignCMD;
import com.fr.web.core.action.DesignFileService;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SaveReportAction extends AbstractRemoteDesignCMD {
    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserInfo userInfo, Object lock)
            throws Exception {
        String identifier = WebUtils.getHTTPRequestParameter(req, "id");
        String userName = userInfo.getUserName(identifier);
        String reportPath = WebUtils.getHTTPRequestParameter(req, "report_path");
        String prefix = WebUtils.getHTTPRequestParameter(req, "design_prefix");

        if (hasParentSegment(reportPath) || hasParentSegment(prefix)) {
            logDebug("[serverDebug]FilePathInvalid.");
            return;
        }

        if (!DesignFileService.getInstance().hasFilePrivilege(userName, reportPath)) {
            logDebug("[serverDebug]FilePrivilegeFailed.");
            return;
        }

        // The lock check and the write run under the shared lock object, so two saves holding the
        // same lock cannot interleave between checking and writing.
        synchronized (lock) {
            if (!DesignFileService.checkReportletLock(res, reportPath, userInfo, userName)) {
                logDebug("[serverDebug]FileReadOnly");
                return;
            }

            Env env = FRContext.getCurrentEnv();
            InputStream in = HttpClient.getInputStream(req);
            if (reportPath.endsWith(".cpt")) {
                WorkBook wb = new WorkBook();
                wb.readStream(XMLEncryptUtils.decodeInputStream(in));
                // The workbook is exported to a memory buffer only so its XML can go into the
                // debug log; the file itself is written by writeTemplateWorkBook.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                wb.export(out);
                boolean success = TemplateWorkBookIO.writeTemplateWorkBook(FRContext.getCurrentEnv(), wb, reportPath);
                logDebug("[serverDebug] save cpt: " + success + "\n content: " + out.toString());
            } else if (reportPath.endsWith(".frm") || reportPath.endsWith(".form")) {
                saveForm(reportPath, env, in);
            } else {
                String source = StableUtils.inputStream2String(in, "UTF-8");
                logDebug("[serverDebug] save no frm or no cpt.");
                logDebug("[serverDebug] source:" + source);
                OutputStream out = env.writeBean(reportPath, prefix);
                out.write(source.getBytes("UTF-8"));
                out.flush();
                out.close();
            }
        }
    }

    private void saveForm(String reportPath, Env env, InputStream in) throws Exception {
        // Both the form and its writer come from StableFactory and may be null; a missing form
        // module still lets writeForm run, with a null form.
        final IOFile form = (IOFile) StableFactory.getMarkedInstanceObjectFromClass("com.fr.form.module.FormModule", IOFile.class);
        if (form != null) {
            form.readStream(XMLEncryptUtils.decodeInputStream(in));
        }
        final FormOperator frmOperator = (FormOperator) StableFactory.getMarkedInstanceObjectFromClass("FormOperator", FormOperator.class);
        if (frmOperator != null) {
            frmOperator.writeForm(env, form, reportPath);
        }
        logDebug("[serverDebug] save frm. ");
        logDebug("[serverDebug] form:" + (form == null ? null : form.toString()));
        logDebug("[serverDebug] operator:" + (frmOperator == null ? null : frmOperator.toString()));
    }

    /**
     * Turns backslashes into slashes, splits on slashes and trims each part, so a/../b, a\..\b and
     * a/ .. /b are all rejected while a/..b is not; null has no segments.
     */
    private static boolean hasParentSegment(String path) {
        if (path == null) {
            return false;
        }
        for (String part : path.replace('\\', '/').split("/")) {
            if ("..".equals(part.trim())) {
                return true;
            }
        }
        return false;
    }

    private void logDebug(final String info) {
        // Every registered DebugLogProvider receives the message; with none registered, nothing is
        // logged.
        final Set<DebugLogProvider> debugLogProviders = (Set<DebugLogProvider>) (Set) ExtraClassManager.getInstance().getArray("DebugLogProvider");
        for (final DebugLogProvider debugLogProvider : debugLogProviders) {
            debugLogProvider.addLog(info);
        }
    }

    @Override
    public String getCMD() {
        return "design_save_report";
    }
}
