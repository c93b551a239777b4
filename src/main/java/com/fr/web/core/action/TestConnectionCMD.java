/*
 * Handles the "design_test_con" command for the remote designer. It reads a connection from the
 * XML request body, tests it against the current environment, and returns the result.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.data.impl.Connection;
import com.fr.dav.DavXMLUtils;
import com.fr.general.http.HttpClient;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 测试设计器中的数据连接。
 */
public class TestConnectionCMD extends AbstractRemoteDesignCMD {
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserInfo userInfo, Object sessionID) throws Exception {
		Connection connection = DavXMLUtils.readXMLDatabaseConnection(HttpClient.getInputStream(req));
		// The result is a plain boolean, so the client only learns whether the connection worked,
		// not why it failed.
		boolean connSuccess = FRContext.getCurrentEnv().testConnection(connection);

		// The result is written as the UTF-8 text "true" or "false", unlike the XML boolean some
		// other designer commands return.
		PrintWriter pw = WebUtils.createPrintWriter(res, "UTF-8");
		pw.print(connSuccess);
		pw.flush();
		pw.close();
	}

	public String getCMD() {
		return "design_test_con";
	}
}
