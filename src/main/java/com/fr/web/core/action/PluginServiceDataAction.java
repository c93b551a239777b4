/*
 * Lets the remote designer query a plugin service. The serviceID and req parameters are passed to
 * the current environment's pluginServiceAction, and its string result is returned as UTF-8 text.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设计器获取扩展服务中的数据
 *
 */
public class PluginServiceDataAction extends AbstractRemoteDesignCMD
{

	@Override
	public String getCMD() {
		return "design_get_plugin_service_data";
	}

	@Override
	public void actionCMD4User(HttpServletRequest request, HttpServletResponse response,
			UserInfo userInfo, Object data) throws Exception {
		String req = WebUtils.getHTTPRequestParameter(request, "req");
        String serviceID = WebUtils.getHTTPRequestParameter(request, "serviceID");
		String rs = FRContext.getCurrentEnv().pluginServiceAction(serviceID,req);

		PrintWriter writer = WebUtils.createPrintWriter(response, "UTF-8");

		// PrintWriter.print writes the text null when the result is null.
		writer.print(rs);

		writer.flush();
		writer.close();
	}

}
