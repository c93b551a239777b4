/*
 * Handles undelete_w_data by passing the report session to RcDataAppender.handleDelete with false,
 * and that call produces the response. An expired or unknown session is instead reported through
 * the error handler, and handleDelete is not called.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UndeleteDataAction extends ActionNoSessionCMD {
	
	public String getCMD() {
        return "undelete_w_data";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDText)
            throws Exception {
    	ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionIDText);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet" + " SessionID: " + '"' + sessionIDText + '"' + " time out.");

            return;
        }

        RcDataAppender.handleDelete(sessionIDInfor, req, res, false);
    }
}
