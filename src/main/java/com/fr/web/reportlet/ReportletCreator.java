package com.fr.web.reportlet;

import com.fr.base.FRContext;
import com.fr.stable.StringUtils;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.WebletCreator;
import com.fr.web.WebletException;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Map;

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
        // "reportlets" wins when both parameters are given.
        String reportlets = WebUtils.getHTTPRequestParameter(req, "reportlets");
        if (StringUtils.isNotBlank(reportlets)) {
            return new MultiTemplateReportlet(reportlets, WebUtils.parameters4SessionIDInfor(req), false);
        }
        String reportlet = WebUtils.getHTTPRequestParameter(req, "reportlet");
        // Neither parameter gives no weblet.
        if (StringUtils.isBlank(reportlet)) {
            return null;
        }
        try {
            return NormalReportletGenerator.getInstance().generate(reportlet);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return new UnknownReportlet(e);
        }
    }

    /**
     * The reportlet of a request whose reportlet is not found: it answers the error page.
     */
    private static class UnknownReportlet implements Weblet {

        private final Exception cause;

        UnknownReportlet(Exception cause) {
            this.cause = cause;
        }

        /**
         * Answers the request with the error handler's page for the cause.
         */
        public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
            ErrorHandlerHelper.getErrorHandler().error(req, res, cause);
        }

        public SessionProvider createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map parameterMap) throws WebletException {
            // No session can be created for a reportlet that was not found.
            throw new WebletException(cause.getMessage(), cause);
        }

        public boolean isSessionOccupy() {
            return false;
        }
    }
}
