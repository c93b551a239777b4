/*
 * Serves the html command for fit layouts. When a plugin-supplied ReportFitProcessor is
 * registered, it may adjust the request first, and then FitHtmlDealer produces the response for
 * the session.
 */
package com.fr.web.core.action;

import com.fr.plugin.ExtraClassManager;
import com.fr.report.fun.ReportFitProcessor;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FitHtmlCMD extends ActionNoSessionCMD {
    public static final String HTML = "html";

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDInfor) throws Exception {
        ReportFitProcessor processor = (ReportFitProcessor) ExtraClassManager.getInstance().getSingle("ReportFitProcessor");

        // With no registered processor, the request goes to the dealer unchanged.
        if (processor != null) {
            processor.applyFitPara(req);
        }

        FitHtmlDealer.getInstance().dealWith(sessionIDInfor, req, res);

    }

    @Override
    public String getCMD() {
        return HTML;
    }
}
