package com.fr.stable.fun;

/**
 * Fit attributes of a report template.
 */
public interface ReportFitAttrProvider {

    /**
     * Fixed tag naming the fit attributes in the template xml.
     */
    String XML_TAG = "ReportFitAttr";
}
