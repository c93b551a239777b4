package com.fr.web.request;

import java.util.Map;

/**
 * The request a reportlet creates its report for.
 */
public interface ReportletRequest {

    /**
     * @param name the name of a parameter
     * @return its value, null when the request has none
     */
    Object getParameter(String name);

    /**
     * @return the parameters of the request by name
     */
    Map getParameterMap();
}
