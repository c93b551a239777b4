/*
 * Answers the "check_register" command, which needs no session, with an empty text body written
 * through the web print writer; the writer is then flushed and closed.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CheckRegisterAction extends ActionNoSessionCMD {

	@Override
	public String getCMD() {
		return "check_register";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.write("");
		pw.flush();
		pw.close();
	}

}
