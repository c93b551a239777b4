package com.fr.web.reportlet;

import com.fr.web.core.Reportlet;

/**
 * Creates the reportlet a reportlet name stands for.
 */
public interface ReportletGenerator {

    /**
     * @param reportletName a template path or a Reportlet class name
     * @return the reportlet
     */
    Reportlet generate(String reportletName) throws Exception;
}
