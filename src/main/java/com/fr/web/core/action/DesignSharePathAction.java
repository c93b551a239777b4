/*
 * For the remote-design command "design_get_share_path", writes the current environment's share
 * path as plain UTF-8 text, so the client receives the path string alone with nothing around it.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DesignSharePathAction extends AbstractRemoteDesignCMD {
	public String getCMD() {
		return "design_get_share_path";
	}

	@Override
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,
			UserInfo user, Object pm) throws Exception {
		PrintWriter pw = WebUtils.createPrintWriter(res, "UTF-8");
		pw.print(FRContext.getCurrentEnv().getSharePath());
		pw.flush();
		pw.close();
	}
}
