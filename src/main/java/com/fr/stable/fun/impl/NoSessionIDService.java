package com.fr.stable.fun.impl;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service that needs no sessionID.
 */
public abstract class NoSessionIDService implements Service {

    /**
     * The sessionID is dropped, even when given; subclasses implement the process that takes the
     * op.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        process(req, res, op);
    }

    /**
     * @param req the request
     * @param res the response
     * @param op  the op of the request
     */
    public abstract void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception;
}
