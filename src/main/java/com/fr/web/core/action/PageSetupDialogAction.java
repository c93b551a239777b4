/*
 * Renders the page setup dialog template, passing it the session ID and the report index taken
 * from the request.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 分页属性页面设置对话框
 * 
 *
 */
public class PageSetupDialogAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "page_setup_dialog";
	}

	public void actionCMD(HttpServletRequest request,
			HttpServletResponse response, String sessionID) throws Exception 
	{
		Map attributes = new HashMap();
		// Integer.parseInt throws NumberFormatException if reportIndex is missing or not an
		// integer, so no template is written.
		int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(
				request, "reportIndex"));

		attributes.put("sessionID", sessionID);
		attributes.put("reportIndex", new Integer(reportIndex));
		
		WebUtils.writeOutTemplate("/com/fr/web/core/dialog/pageSetup.html", response,attributes);
	}
}
