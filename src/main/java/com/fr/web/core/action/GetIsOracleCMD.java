/*
 * Handles the "design_get_isOracle" command for the remote designer. It reads a database
 * connection from the request body as XML, asks the current environment whether it is Oracle, and
 * returns the answer as XML.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.data.impl.Connection;
import com.fr.dav.DavXMLUtils;
import com.fr.general.http.HttpClient;
import com.fr.web.core.action.UserContext.UserInfo;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 打开设计器获取是否为oracle数据库。
 */
public class GetIsOracleCMD extends AbstractRemoteDesignCMD {

	public String getCMD() {
		return "design_get_isOracle";
	}


	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserInfo userInfo, Object sessionID) throws Exception {
		// The whole request body is parsed as a connection description; a body that is not valid
		// XML fails here, before the check.
		Connection connection = DavXMLUtils.readXMLDatabaseConnection(HttpClient.getInputStream(req));
		boolean isOracle = FRContext.getCurrentEnv().isOracle(connection);

		// The boolean is written in binary form through the raw output stream instead of a
		// character writer.
		OutputStream ros = res.getOutputStream();
		DavXMLUtils.writeXMLBoolean(isOracle, ros);
		ros.flush();
		ros.close();
	}
}
