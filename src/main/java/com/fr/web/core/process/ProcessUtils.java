package com.fr.web.core.process;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Helpers of the report process (write stash, work flow) actions.
 */
public class ProcessUtils {
    /**
     * The session attribute holding the name of the signed in user.
     */
    public static final String USER_NAME_ATTR = "fr_username";

    private ProcessUtils() {
    }

    /**
     * The name of the user signed in the session of the request, null when nobody is.
     */
    public static String getCurrentUserName(HttpServletRequest req) {
        if (req == null) {
            return null;
        }
        // getSession(false) never creates a session, so asking for the user name never starts one.
        HttpSession session = req.getSession(false);
        if (session == null) {
            return null;
        }
        Object name = session.getAttribute(USER_NAME_ATTR);
        // A value of any other type counts as nobody signed in.
        return name instanceof String ? (String) name : null;
    }
}
