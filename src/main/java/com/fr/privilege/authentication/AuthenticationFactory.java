package com.fr.privilege.authentication;

import com.fr.privilege.Authentication;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Gives the authentication of a request
 */
public class AuthenticationFactory {

    /**
     * Session attribute holding the signed-in authentication
     */
    public static final String SESSION_AUTHENTICATION = "fr_authentication";

    private AuthenticationFactory() {
    }

    /**
     * The authentication of a request: when it carries fr_username and fr_password they are checked and, when accepted, kept in the session;
     * else the earlier sign-in kept in the session.
     *
     * @param req the request
     * @return the authentication, null when not signed in or refused
     */
    public static Authentication exAuth4CommonAccess(HttpServletRequest req) {
        String username = WebUtils.getHTTPRequestParameter(req, "fr_username");
        // Credentials in the request come first: wrong ones give null even when the session
        // already holds a sign-in.
        if (StringUtils.isNotEmpty(username)) {
            String password = WebUtils.getHTTPRequestParameter(req, "fr_password");
            UsernamePasswordAuthentication auth = new UsernamePasswordAuthentication(username, password);
            if (!auth.isRoot()) {
                return null;
            }
            // A session is created only once the credentials are accepted.
            HttpSession session = req.getSession(true);
            if (!session.isNew()) {
                // An existing session gets a new id at sign-in, so an id known before sign-in does
                // not carry the sign-in.
                req.changeSessionId();
            }
            session.setAttribute("fr_username", username);
            session.setAttribute(SESSION_AUTHENTICATION, auth);
            return auth;
        }
        HttpSession session = req.getSession(false);
        if (session != null) {
            Object auth = session.getAttribute(SESSION_AUTHENTICATION);
            // Attributes of any other type count as not signed in.
            if (auth instanceof Authentication) {
                return (Authentication) auth;
            }
        }
        return null;
    }
}
