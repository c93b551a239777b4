package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers a request that failed with an error page.
 */
public interface ErrorHandler {

    /**
     * @param message the message shown
     */
    void error(HttpServletRequest req, HttpServletResponse res, String message);

    /**
     * @param e the failure; its message is shown, never its stack trace
     */
    void error(HttpServletRequest req, HttpServletResponse res, Exception e);
}
