/*
 * Answers "es_get_report" by printing, as text, what ReportWebUtils.getReportletsOfCurrentEnv
 * returns for the "reportlets" folder and the "cpt" suffix.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.IdGenerator;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 输出当前环境下reportlets目录中的cpt模板
 * 
 */
public class ExcelSubmitRetryCMD extends ActionNoSessionCMD {
	/**
	 * This overload takes no session ID, so no session is looked up.
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		// A new IdGenerator is built on each call and passed into the listing.
		IdGenerator idGenerator = new IdGenerator();
		PrintWriter printWriter = WebUtils.createPrintWriter(res);

		printWriter.print(ReportWebUtils.getReportletsOfCurrentEnv("reportlets", idGenerator, "cpt").toString());
		printWriter.flush();
		printWriter.close();
	}

	public String getCMD() {
		return "es_get_report";
	}
	
}
