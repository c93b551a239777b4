/*
 * Deletes the current user's stashed data for the template of the given session and reports only
 * failure in the response body.
 */
package com.fr.web.core.action;

import com.fr.general.FRLogger;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.WriteStashDataDAO;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 清除暂存数据操作
 * 通过 "clearstash" 调用，删除当前用户在该模板上的暂存数据，失败时输出 "failed".
 */
public class ClearStashAction extends ActionNoSessionCMD{

	public String getCMD() {
		return "clearstash";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		String userName = ProcessUtils.getCurrentUserName(req);
		PrintWriter writer = res.getWriter();
		ReportSessionIDInfor infor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionID);
		// The stash entry is keyed by the user name together with this book path.
		String url = infor.getBookPath();
		
		// On success nothing is printed, so the client sees an empty body; on any exception it
		// sees "failed" and the error is logged. The writer is flushed and closed in both cases.
		try {
			WriteStashDataDAO.getInstance().delete(userName, url);
		} catch (Exception ex) {
			writer.print("failed");
			FRLogger.getLogger().error(ex.getMessage(),ex);
		}
		writer.flush();
		writer.close();
	}
}
