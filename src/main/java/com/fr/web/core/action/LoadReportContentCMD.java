/*
 * Handles the "load_report_content" command by reusing the report content command and rendering
 * the form element case as HTML into the given writer.
 */
package com.fr.web.core.action;

import com.fr.form.FormElementCaseProvider;
import com.fr.page.PageSetProvider;
import com.fr.web.core.SessionIDInfor;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

/**
 * 重新加载报表内容
 */
public class LoadReportContentCMD extends ReportContentCMD {

	public String getCMD() {
		return "load_report_content";
	}

	/**
	 * Rendering is handed over entirely to the element case, which gets the output type, request,
	 * session info, writer, overwrite flag and page set unchanged.
	 */
	public void writePage(int ot, HttpServletRequest req, SessionIDInfor sessionIDInfor, PrintWriter printWriter, String allowOverwritePara,
									  FormElementCaseProvider formElementCase, PageSetProvider pageSet) throws Exception {
		formElementCase.toHtmlTag(ot, req, sessionIDInfor, printWriter, allowOverwritePara, pageSet);
	}
}
