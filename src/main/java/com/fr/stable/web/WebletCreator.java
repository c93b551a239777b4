package com.fr.stable.web;

import javax.servlet.http.HttpServletRequest;

/**
 * Creates the weblet a request without op asks for.
 */
public interface WebletCreator {

    /**
     * @param req the request
     * @return the weblet, or null when the request is not for this creator
     */
    Weblet createWeblet(HttpServletRequest req);
}
