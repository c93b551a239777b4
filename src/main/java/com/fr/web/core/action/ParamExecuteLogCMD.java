/*
 * Answers fg_param_exe by rendering the built-in logexe_param.cpt template as an embedded
 * reportlet, using the page actor and an empty parameter map. It differs from ErrorPageCMD only in
 * its template and command name.
 */
package com.fr.web.core.action;

import com.fr.stable.ActorFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.reserve.ReportletDealWith;
import com.fr.web.reportlet.ReportletUtils;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ParamExecuteLogCMD extends ActionNoSessionCMD {
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		ReportletDealWith.dealWithEmbeddedReportlet(req, res, ReportletUtils.createEmbeddedReportlet("/com/fr/web/log/logexe_param.cpt", ActorFactory.getActor("page"), Collections.EMPTY_MAP));
	}

	@Override
	public String getCMD() {
		return "fg_param_exe";
	}
}
