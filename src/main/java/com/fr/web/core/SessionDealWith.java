package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.regist.FRCoreContext;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The report sessions by sessionID: created from a weblet, found again by the later requests,
 * released when closed or timed out.
 */
public class SessionDealWith {

    /**
     * A concurrent map, so lookups and removals need no lock. Registrations also lock it, so
     * checking for a free id and putting it happen as one step.
     */
    private static final Map<String, SessionIDInfor> SESSIONS = new ConcurrentHashMap<String, SessionIDInfor>();
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * The request attribute telling that the page must show the registration prompt.
     */
    private static final String PROMPT_REGISTRATION = "__fr_prompt_registration__";

    private SessionDealWith() {
    }

    /**
     * Creates the session the weblet gives for the request and keeps it.
     *
     * @return the new sessionID
     */
    public static String generateSessionID(HttpServletRequest req, HttpServletResponse res, Weblet weblet) throws Exception {
        // Each new session first sweeps out the timed-out ones. Otherwise a dead session is freed
        // only when someone looks it up.
        releaseTimedOut();
        Map parameters = WebUtils.parameters4SessionIDInfor(req);
        SessionProvider provider = weblet.createSessionIDInfor(req, req.getRemoteAddr(), parameters);
        // A weblet giving any other provider gets no session, and null is returned.
        if (!(provider instanceof SessionIDInfor)) {
            return null;
        }
        return register((SessionIDInfor) provider);
    }

    /**
     * Keeps the session under a new sessionID.
     *
     * @return the sessionID
     */
    private static String register(SessionIDInfor sessionIDInfor) {
        String sessionID;
        synchronized (SESSIONS) {
            do {
                // Ids run from 10000 to Integer.MAX_VALUE - 1, so they have at least five digits.
                // A clash with a kept id draws again.
                sessionID = String.valueOf(10000 + RANDOM.nextInt(Integer.MAX_VALUE - 10000));
            } while (SESSIONS.containsKey(sessionID));
            // The id and the time are set before the put, so a lookup never finds the session
            // without them.
            sessionIDInfor.setSessionID(sessionID);
            sessionIDInfor.updateTime();
            SESSIONS.put(sessionID, sessionIDInfor);
        }
        FRContext.getLogger().info("Session " + sessionID + " created for " + sessionIDInfor.getBookPath() + ".");
        return sessionID;
    }

    /**
     * @return true while the session lives
     */
    public static boolean hasSessionID(String sessionID) {
        return getSessionIDInfor(sessionID) != null;
    }

    /**
     * @return the living session of the id, null when there is none or it timed out
     */
    public static SessionIDInfor getSessionIDInfor(String sessionID) {
        if (sessionID == null) {
            return null;
        }
        SessionIDInfor infor = SESSIONS.get(sessionID);
        if (infor == null) {
            return null;
        }
        // An expired session found by a lookup is closed at once.
        if (!infor.isAlive()) {
            closeSession(sessionID);
            return null;
        }
        // Every lookup renews the time out, hasSessionID included.
        infor.updateTime();
        return infor;
    }

    /**
     * Releases the session and forgets it.
     */
    private static void closeSession(String sessionID) {
        // Removing before releasing means only the caller that removed the session releases it,
        // even when two close it at once.
        SessionIDInfor infor = sessionID == null ? null : SESSIONS.remove(sessionID);
        if (infor != null) {
            try {
                infor.release();
            } catch (RuntimeException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * Releases the sessions not used within their time out.
     */
    private static void releaseTimedOut() {
        List<String> dead = new ArrayList<String>();
        for (Map.Entry<String, SessionIDInfor> entry : SESSIONS.entrySet()) {
            if (!entry.getValue().isAlive()) {
                dead.add(entry.getKey());
            }
        }
        for (String sessionID : dead) {
            closeSession(sessionID);
        }
    }

    /**
     * Notes on the request whether its page must tell that the server is not registered.
     */
    public static void generateSessionID_checkPromptRegisted(HttpServletRequest req, HttpServletResponse res) {
        req.setAttribute(PROMPT_REGISTRATION, Boolean.valueOf(isUnregistered()));
    }

    /**
     * Writes the note that the server is not registered, when it is not.
     */
    public static void writeRegistrationDiv(HttpServletRequest req, PrintWriter writer) {
        Object prompt = req.getAttribute(PROMPT_REGISTRATION);
        // When the attribute was not set on this request, the license is checked now.
        boolean show = prompt instanceof Boolean ? ((Boolean) prompt).booleanValue() : isUnregistered();
        if (show) {
            writer.print("<div class=\"fr-core-unregistered\" style=\"position:absolute;right:10px;bottom:10px;"
                    + "color:#c00;font:12px sans-serif;\">This report server is not registered.</div>");
        }
    }

    private static boolean isUnregistered() {
        try {
            return FRCoreContext.currentLicense().isTemp();
        } catch (RuntimeException e) {
            // A license that cannot be read counts as unregistered, so the note is shown.
            return true;
        }
    }
}
