package com.fr.privilege.filter.core;

import com.fr.privilege.PrivilegeManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What to do when a privilege check fails
 */
public enum PrivilegeVoteImpls {

    /**
     * Authentication refused: answers 403
     */
    MP_AUTH_ERROR {
        public void action(HttpServletRequest req, HttpServletResponse res) throws Exception {
            // The response is written and closed; nothing may be written after it.
            PrivilegeManager.refuse(res);
        }
    };

    /**
     * Answers the request
     */
    public abstract void action(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
