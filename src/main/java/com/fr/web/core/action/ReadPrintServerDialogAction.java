/*
 * Builds an HTML select of the session's server printers and fills the print-server dialog
 * template with it, the session ID and an optional page number.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 读取打印服务器对话框的命令
 * 通过 "read_print_server_dialog" 调用，会往res中的writer写对话框。
 * 
 */
public class ReadPrintServerDialogAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "read_print_server_dialog";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith
				.getSessionIDInfor(sessionID);

		// An expired session gets a time-out error page and no dialog.
		if (sessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res,
					"SessionID: \"" + sessionID + "\" time out.");
			return;
		}

		String[] serverPrinterNames = sessionIDInfor.getServerPrinterNames();
		StringBuffer buffer = new StringBuffer();
		buffer.append("<select name='serverPrinter' style='width:360px'>");

		// Only the first printer is marked selected, and an empty name array yields an empty
		// select. For names P1 and P2 the loop appends <option value='P1' selected
		// >P1</option><option value='P2'>P2</option>.
		for (int i = 0; i < serverPrinterNames.length; i++) {
			String serverPrinter = serverPrinterNames[i];
			String selected = "";
			if (i == 0) {
				selected = " selected ";
			}

			buffer.append("<option value='");
			buffer.append(serverPrinter);
			buffer.append('\'');
			buffer.append(selected);
			buffer.append('>');
			buffer.append(serverPrinter);
			buffer.append("</option>");
		}

		buffer.append("</select>");

		// The template receives the StringBuffer itself under "PrinterServerNameList", not a
		// String copy.
		Map parameterMap = new HashMap();
		parameterMap.put("PrinterServerNameList", buffer);
		parameterMap.put("sessionID", sessionID);

		String pageIndex = WebUtils.getHTTPRequestParameter(req, "pn");
		// "pageIndex" is put in the map only when the "pn" parameter is present, so the template
		// must cope with it being absent.
		if (pageIndex != null) {
			parameterMap.put("pageIndex", pageIndex);
		}
		WebUtils.writeOutTemplate("/com/fr/web/core/dialog/printServer.html",
				res, parameterMap);
	}
}
