/*
 * Handles "delete_rc_data" by checking that the session still exists and then passing the deletion
 * to RcDataAppender.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 删除rc数据行
 */
public class DeleteRcDataAction extends ActionNoSessionCMD {

	@Override
	public String getCMD() {
		return "delete_rc_data";
	}

	/**
	 * 删除rc数据行
	 * @param req			请求
	 * @param res			响应
	 * @param sessionID		sessionID
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		// An expired or unknown session gets a time-out error page, and no rows are touched.
		if (sessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res,
					("Reportlet SessionID: \"" + sessionID + "\" time out."));
			
			return;
		}
		
		// RcDataAppender.deleteRows receives the request and response, so it reads the parameters
		// and writes the reply itself.
		RcDataAppender.deleteRows(sessionIDInfor, req, res);
	}
}
