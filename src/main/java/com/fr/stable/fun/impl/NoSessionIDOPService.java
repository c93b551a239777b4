package com.fr.stable.fun.impl;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service that needs neither the op nor the sessionID.
 */
public abstract class NoSessionIDOPService implements Service {

    /**
     * Both the op and the sessionID are dropped; subclasses implement the two-argument process.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        process(req, res);
    }

    /**
     * @param req the request
     * @param res the response
     */
    public abstract void process(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
