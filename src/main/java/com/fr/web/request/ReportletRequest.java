package com.fr.web.request;

/**
 * The request a reportlet creates its report for.
 */
public interface ReportletRequest {

    /**
     * @param name the name of a parameter
     * @return its value, null when the request has none
     */
    Object getParameter(String name);
}
