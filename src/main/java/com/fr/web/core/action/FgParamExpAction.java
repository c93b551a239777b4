/*
 * Serves the "fg_param_exp" command without needing a session. It renders the embedded template at
 * /com/fr/web/log/logexp_param.cpt through the "page" actor.
 */
package com.fr.web.core.action;

import com.fr.stable.ActorFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.reserve.ReportletDealWith;
import com.fr.web.reportlet.ReportletUtils;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 以分页预览展示内置的 logexp_param.cpt 模板.
 * 
 */
public class FgParamExpAction extends ActionNoSessionCMD {
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// The template gets an empty parameter map, so this call sets no parameters for it,
		// whatever the request carries.
		ReportletDealWith.dealWithEmbeddedReportlet(req, res, ReportletUtils.createEmbeddedReportlet("/com/fr/web/log/logexp_param.cpt", ActorFactory.getActor("page"), Collections.EMPTY_MAP));
	}

	/**
	 * 返回命令的CMD.
	 * 
	 * @return 命令的CMD.
	 */
	public String getCMD() {
		return "fg_param_exp";
	}
}
