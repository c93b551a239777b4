/*
 * Answers "pt_install" with an empty response body, doing nothing more than opening, flushing and
 * closing the writer.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PtInstallAction extends ActionNoSessionCMD {
	
 	/**
 	 * This overload takes no session ID, so no session is looked up and no request parameter is
 	 * read.
 	 */
 	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write("");
        writer.flush();
        writer.close();
 	}

	public String getCMD() {
		return "pt_install";
	}
}
