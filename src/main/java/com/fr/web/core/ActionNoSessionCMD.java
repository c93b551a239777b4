package com.fr.web.core;

import com.fr.data.NetworkHelper;
import com.fr.stable.web.RequestCMDReceiver;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A command that needs no report session. A subclass overrides one of the two actionCMD methods:
 * the other one leads to it.
 */
public abstract class ActionNoSessionCMD implements RequestCMDReceiver {

    /**
     * Answers the request with the sessionID the request carries, if any.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The sessionID is null when the request carries none. A subclass must override one of the
        // two methods, or each calls the other until the stack overflows.
        actionCMD(req, res, NetworkHelper.getHTTPRequestSessionIDParameter(req));
    }

    /**
     * Answers the request; the sessionID is not needed.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // The sessionID is dropped, so a subclass overriding only the two-argument method never
        // sees it.
        actionCMD(req, res);
    }
}
