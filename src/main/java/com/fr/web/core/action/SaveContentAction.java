package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SaveContentAction extends ActionNoSessionCMD{

	public String getCMD() {
		return "save_w_content";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDText)
			throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print("success");
        writer.flush();
        writer.close();
	}

}
