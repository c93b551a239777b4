/*
 * Reports PDF print generation for the session named by the "sessionID" parameter. It writes
 * "error_1" for an unknown session, "gening" while the session's "genpdfprint" attribute is true,
 * and "ok" otherwise.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 在预览功能中用来轮询检测当前服务器打印进度
 */
public class PrintStatusCheckAction extends ActionNoSessionCMD {
	/**
	 * actionCMD
	 */
	public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(response);

		// 浏览者的sessionID.
		String sessionID = WebUtils.getHTTPRequestParameter(request, "sessionID");
		SessionIDInfor sidi = SessionDealWith.getSessionIDInfor(sessionID);
		if (sidi == null) {
			writer.print("error_1");
		} else{
			// An absent attribute counts as finished, so a session that never started a print also
			// gets "ok".
			Boolean genpdfprint = (Boolean)sidi.getAttribute("genpdfprint");
			if (genpdfprint != null && genpdfprint.booleanValue()) {
				// 如果是true，则说明正在生成中
				writer.print("gening");
			} else{// 否则，就是生成好了
				writer.print("ok");
			}
		}

		writer.flush();
		writer.close();
	}

	public String getCMD() {
		return "pt_check";
	}
}
