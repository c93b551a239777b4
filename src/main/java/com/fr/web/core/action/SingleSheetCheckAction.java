/*
 * Answers "is_singleSheet" with "true" or "false", telling whether a report session's
 * print-preview page set holds a single page chain. First it logs an error if the applet jar for
 * the current product version is missing from the web report path; the check does not stop the
 * request.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.page.PageSetChainProvider;
import com.fr.page.PageSetProvider;
import com.fr.stable.ProductConstants;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SingleSheetCheckAction extends ActionNoSessionCMD {

	/**
	 * 执行命令
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionID);
		if (sessionIDInfor == null) {
			// For an unknown session the method returns without writing any response body.
			return;
		}

		checkAppletExists();

		// The answer defaults to true and changes only for a chain provider with chain info. For
		// example, chain info of size 3 yields "false".
		boolean isSinglePage = true;
		PageSetProvider ppsp = sessionIDInfor.getPrintPreviewPageSet4Traversing();
		if(ppsp instanceof PageSetChainProvider) {
			PageSetChainProvider psp = (PageSetChainProvider)ppsp;
			if(psp.getChainPageInfo() != null) {
				isSinglePage = psp.getChainPageInfo().size() == 1;
			}
		}
		
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.write(isSinglePage + "");
		writer.flush();
		writer.close();
	}

	private void checkAppletExists() {
		String jarName = "fr-applet-" + ProductConstants.VERSION + ".jar";
		File jarFile = new File(FRContext.getCurrentEnv().getWebReportPath() + File.separator + jarName);
		// A missing jar is only logged; the single-sheet answer is still written.
		if(!jarFile.exists()) {
			FRContext.getLogger().error(Inter.getLocText("NS_print_noApplet"));
		}
	}

	/**
	 * 获取command命令
	 */
	public String getCMD() {
		return "is_singleSheet";
	}
}
