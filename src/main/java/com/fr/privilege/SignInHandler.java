package com.fr.privilege;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handling of a sign-in request
 */
public interface SignInHandler {

    /**
     * Handles a sign-in request and answers
     */
    void handler(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
