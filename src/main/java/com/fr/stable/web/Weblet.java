package com.fr.stable.web;

import com.fr.web.WebletException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Map;

/**
 * A web application reached without op, e.g. a reportlet.
 */
public interface Weblet {

    /**
     * Answers the request.
     */
    void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception;

    /**
     * @param req           the request
     * @param remoteAddress the address of the client
     * @param parameterMap  the parameters of the session
     * @return the new session
     */
    SessionProvider createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map parameterMap) throws WebletException;

    /**
     * @return true when the session is kept after the first page
     */
    boolean isSessionOccupy();
}
