package com.fr.web.request;

import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * A reportlet request that reads an http request.
 */
public abstract class AbstractReportletRequest implements ReportletRequest {

    /**
     * @param req the http request
     * @return the reportlet request reading it
     */
    public static ReportletRequest getInstance(final HttpServletRequest req) {
        // Each call reads the http request again, with request attributes as the fallback for
        // missing parameters.
        return new AbstractReportletRequest() {
            public Object getParameter(String name) {
                return WebUtils.getHTTPRequestParameter(req, name);
            }
        };
    }
}
