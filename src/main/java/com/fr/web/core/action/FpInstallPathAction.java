/*
 * Returns the absolute URL of the fast print plugin installer. The install path comes from the
 * config manager, using a report repository built from the session named by the sessionID
 * parameter. That path is appended to the web report path to check the file on disk. If the file
 * exists, the path is turned into a URL from the request's scheme, host, port and context path.
 */
package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取快速打印插件路径
 */
public class FpInstallPathAction extends ActionNoSessionCMD {
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		// sessionID
		String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");

		String path = null;
		SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
		ReportSessionIDInfor sessionIDInforR = (ReportSessionIDInfor) sessionIDInfor;
		int type = 96;
		ReportRepositoryDeal deal = new ReportRepositoryDeal(req, sessionIDInforR, type);

		path = FRContext.getCurrentEnv().getWebReportPath();

		String installPathInFRJ = ConfigManager.getProviderInstance().getFlashInstallPath(deal);

		// When the file is missing, only an error is logged and the response body stays empty.
		File pathFile = new File(path + installPathInFRJ);
		if (!pathFile.exists()) {
			FRContext.getLogger().error(Inter.getLocText("FR-Engine_NS_print_plugin"));
		} else {
			// Platform separators are turned into slashes for the URL, so on Windows
			// \plugin\fp.exe becomes /plugin/fp.exe.
			writer.write(req.getScheme() + "://" + req.getServerName() + ":"
					+ req.getServerPort() + req.getContextPath()
					+ installPathInFRJ.replace(File.separatorChar, '/'));
		}

		writer.flush();
		writer.close();
	}

	public String getCMD() {
        return "get_fp_installpath";
    }
}
