package com.fr.stable.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the requests whose cmd parameter equals {@link #getCMD()}.
 */
public interface RequestCMDReceiver {

    /**
     * @return the cmd answered
     */
    String getCMD();

    /**
     * Answers a request that carries no session.
     */
    void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception;

    /**
     * Answers a request of the session sessionID.
     */
    void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}
