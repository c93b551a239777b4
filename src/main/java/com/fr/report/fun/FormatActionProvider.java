package com.fr.report.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Plugin hook: handles an export request of a given format.
 */
public interface FormatActionProvider {

    /**
     * Writes the export to the response itself; any failure propagates to the caller.
     */
    void doAction(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
