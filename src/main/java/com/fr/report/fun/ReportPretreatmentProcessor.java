package com.fr.report.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Plugin hook: runs before a report session is shown or exported.
 */
public interface ReportPretreatmentProcessor {

    /**
     * Runs for the given session ID; any failure propagates to the caller.
     */
    void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}
