/*
 * Signs a remote designer in and replies with JSON. The request is first validated through
 * UserInfo, then the user and password parameters are checked by the platform provider. On success
 * a fresh random session id is bound to the user in UserInfo, together with the authentication
 * object. The reply carries either id and isRoot, or an exp message.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.general.FRLogger;
import com.fr.json.JSONObject;
import com.fr.plugin.ExtraClassManager;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.stable.ReportFunctionProcessor;
import com.fr.stable.core.UUID;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.core.reserve.ActionCMD4RemoteNoFile;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SignInCMD extends ActionCMD4RemoteNoFile {
	
	@Override
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,
			UserInfo userInfo, Object signature) throws Exception {
		// Any exception from validation or sign-in is logged by its message only and does not
		// reach the caller.
		try {
			if (!verifyUser(req, res, userInfo)) {
				return;
			}
			signIn(req, res, userInfo);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}

	private static boolean verifyUser(HttpServletRequest req, HttpServletResponse res, UserInfo userInfo) throws Exception {

		String signature = WebUtils.getHTTPRequestParameter(req, "user");

		// The user parameter is passed as the signature. When validate returns false, sign-in
		// stops and nothing more is written here.
		return userInfo.validate(signature,  res);

	}

	private void signIn(HttpServletRequest req, HttpServletResponse res, UserInfo userInfo) throws Exception {
		//记录远程设计功能的使用
		FunctionProcessor processor = ExtraClassManager.getInstance().getFunctionProcessor();
		if (processor != null) {
			processor.recordFunction(ReportFunctionProcessor.REMOTE_DESIGN);
		}
		String username = WebUtils.getHTTPRequestParameter(req, "user");
		String password = WebUtils.getHTTPRequestParameter(req, "password");


		JSONObject json = new JSONObject();
		try {
			// A null id means the credentials were rejected, giving the reply {"exp":"invalid user
			// or password."}. A thrown exception puts its own message under exp instead.
			String sessionID = authenticate(req, res, username, password, userInfo);
			if (sessionID == null) {
				json.put("exp", "invalid user or password.");
				FRContext.getLogger().error("Failed to sign in----USER:[" + username + "].");
			} else {
				json.put("id", sessionID);
				//记录线程日志
				FRLogger.getLogger().setThreadLocal(sessionID);
				json.put("isRoot", userInfo.getUser(sessionID).isRoot());
				FRContext.getLogger().info("Successfully sign in ----USER:[" + username + "].");
			}
		} catch (Exception e) {
			json.put("exp", e.getMessage());
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.println(json.toString());
		writer.flush();
		writer.close();

	}
	
	private String authenticate(HttpServletRequest req, HttpServletResponse res,
			String username, String password, UserInfo userInfo) throws Exception {
		UsernamePasswordAuthentication auth = DesignFileService.authenticate(username, password);
		
		// The id is bound and the authentication stored only after the provider reports success,
		// so a rejected login leaves UserInfo untouched.
		if (DesignFileService.getPlatformProvider().doAuthenticate(auth).success()) {
			String sessionID = newSessionId();
			userInfo.bindUser(username,  sessionID);
			userInfo.putAuthentication(sessionID,  auth);
			return sessionID;
		}
		return null;	
		
	}
	
	private String newSessionId() {
		return UUID.randomUUID().toString();
	}

	@Override
	public String getCMD() {
		return "r_sign_in";
	}
	
}
