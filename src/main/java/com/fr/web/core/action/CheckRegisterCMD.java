/*
 * Handles the "check_register" command by answering with an empty body, without needing a session.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * check_register 命令，返回空内容。
 */
public class CheckRegisterCMD extends ActionNoSessionCMD {
	@Override
	public String getCMD() {
		return "check_register";
	}

	/**
	 * An empty string is written and the writer is closed, so the client gets a successful but
	 * empty response.
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter printWriter = WebUtils.createPrintWriter(res);
        printWriter.write("");
        printWriter.flush();
        printWriter.close();

	}
}
