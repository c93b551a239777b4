package com.fr.web.core;

import com.fr.stable.StringUtils;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends a request to the command whose getCMD() equals the cmd parameter of the request.
 */
public class WebActionsDispatcher {

    private WebActionsDispatcher() {
    }

    /**
     * Runs the command of the request on the session sessionID.
     */
    public static void dealForActionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID,
                                        RequestCMDReceiver[] receivers) throws Exception {
        dealForActionDefaultCmd(req, res, sessionID, receivers, null);
    }

    /**
     * Runs the command of the request on the session sessionID; without cmd, runs defaultCmd.
     */
    public static void dealForActionDefaultCmd(HttpServletRequest req, HttpServletResponse res, String sessionID,
                                               RequestCMDReceiver[] receivers, String defaultCmd) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        // An empty cmd counts as missing. If defaultCmd is also null, the lookup finds nothing and
        // the request gets the unknown-command error.
        if (StringUtils.isEmpty(cmd)) {
            cmd = defaultCmd;
        }
        RequestCMDReceiver receiver = find(cmd, receivers);
        if (receiver == null) {
            unknown(req, res, cmd);
            return;
        }
        receiver.actionCMD(req, res, sessionID);
    }

    /**
     * Runs the command of the request, with no session.
     */
    public static void dealForActionNoSessionIDCMD(HttpServletRequest req, HttpServletResponse res,
                                                   RequestCMDReceiver[] receivers) throws Exception {
        // There is no default command here. A missing or empty cmd always ends in the
        // unknown-command error.
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        RequestCMDReceiver receiver = find(cmd, receivers);
        if (receiver == null) {
            unknown(req, res, cmd);
            return;
        }
        receiver.actionCMD(req, res);
    }

    /**
     * The first receiver whose getCMD() equals cmd wins, so a later receiver with the same name is
     * never reached. Matching is case-sensitive and null entries are skipped.
     */
    private static RequestCMDReceiver find(String cmd, RequestCMDReceiver[] receivers) {
        if (cmd == null || receivers == null) {
            return null;
        }
        for (RequestCMDReceiver receiver : receivers) {
            if (receiver != null && cmd.equals(receiver.getCMD())) {
                return receiver;
            }
        }
        return null;
    }

    private static void unknown(HttpServletRequest req, HttpServletResponse res, String cmd) {
        // cmd may be null here; the message then reads "cmd=null".
        ErrorHandlerHelper.getErrorHandler().error(req, res, "Unknown command: cmd=" + cmd + ".");
    }
}
