/*
 * Handles save_w_content by writing the cell values in the reportXML parameter into the session's
 * sheets without recalculating them. It replies "success", or an empty string when the session or
 * the parameter is missing.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.data.WriteCalCell;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SaveContentAction extends ActionNoSessionCMD{

	public String getCMD() {
		return "save_w_content";
	}

	/**
	 * Saves the cells of reportXML into the sheets of the session, without calculating again.
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDText)
			throws Exception {
		ReportSessionIDInfor se = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionIDText);
		String reportXML = WebUtils.getHTTPRequestParameter(req, "reportXML");
		if (se != null && reportXML != null) {
			// Locking on the session object serialises this write with any other code that
			// synchronises on the same session.
			synchronized (se) {
				new WriteCalCell().modifyCellElementValue(se, req, reportXML);
			}
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(se != null && reportXML != null ? "success" : "");
        writer.flush();
        writer.close();
	}

}
