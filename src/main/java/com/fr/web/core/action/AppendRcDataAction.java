/*
 * Handles the "append_rc_data" command. It looks up the report session for the given ID and hands
 * the request and response to RcDataAppender to append a row.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppendRcDataAction extends ActionNoSessionCMD {

    public AppendRcDataAction() {
    }


    public String getCMD() {
        return "append_rc_data";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor dat = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // An unknown or expired session ID goes to the error handler as a time-out message, and
        // nothing is appended.
        if (dat == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        RcDataAppender.appendRow(dat, req, res);
    }
}
