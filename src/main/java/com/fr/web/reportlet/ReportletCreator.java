package com.fr.web.reportlet;

import com.fr.base.FRContext;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.WebletCreator;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * Gives the reportlet of a request with "reportlet=path" or "reportlets=[...]".
 */
public class ReportletCreator implements WebletCreator {

    private static final ReportletCreator INSTANCE = new ReportletCreator();

    private ReportletCreator() {
    }

    public static ReportletCreator getInstance() {
        return INSTANCE;
    }

    public Weblet createWeblet(HttpServletRequest req) {
        String reportlets = WebUtils.getHTTPRequestParameter(req, "reportlets");
        if (StringUtils.isNotBlank(reportlets)) {
            return new MultiTemplateReportlet(reportlets, WebUtils.parameters4SessionIDInfor(req), false);
        }
        String reportlet = WebUtils.getHTTPRequestParameter(req, "reportlet");
        if (StringUtils.isBlank(reportlet)) {
            return null;
        }
        try {
            return NormalReportletGenerator.getInstance().generate(reportlet);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }
}
