package com.fr.stable.fun.impl;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service that needs only the sessionID, not the op.
 */
public abstract class NoOPService implements Service {

    /**
     * Drops the op and hands on only the sessionID, so subclasses implement the three-argument
     * process.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        process(req, res, sessionID);
    }

    /**
     * @param req       the request
     * @param res       the response
     * @param sessionID the sessionID of the request
     */
    public abstract void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}
