package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A web service, reached by the op parameter of the request.
 */
public interface Service {

    /**
     * @return the op this service answers
     */
    String actionOP();

    /**
     * @param req       the request
     * @param res       the response
     * @param op        the op of the request
     * @param sessionID the sessionID of the request, may be null
     */
    void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception;
}
