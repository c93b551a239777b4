/*
 * Writes an error reported by browser-side script into the server log, without needing a session.
 * The message and trace request parameters fill the localized "FR-Engine_JS_Error" text in that
 * order, and no response body is written.
 */
package com.fr.web.core.action;

import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 前端js error打印到后台日志
 */
public class LogJsErrorAction extends ActionNoSessionCMD {
	@Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String trace = WebUtils.getHTTPRequestParameter(req, "trace");
		String message = WebUtils.getHTTPRequestParameter(req, "message");
		
		FRLogger.getLogger().error(Inter.getLocText("FR-Engine_JS_Error", new String[]{message, trace}));
    }

	@Override
    public String getCMD() {
        return "log_js_error";
    }
}
