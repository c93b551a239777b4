/*
 * Handles "ecp_bak". It checks the password, sets it as the encryption key, copies the reportlet
 * folder to the path given in the request, then encrypts all files through the inherited
 * encodeAllFiles.
 */
package com.fr.web.core.action;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.data.NetworkHelper;
import com.fr.general.IOUtils;
import com.fr.general.Inter;
import com.fr.stable.StringUtils;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EcpBackupCMD extends EcpEncodeAction {

	public String getCMD() {
		return "ecp_bak";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		String path = NetworkHelper.getHTTPRequestParameter(req, "path");
		String pwd = NetworkHelper.getHTTPRequestParameter(req, "pwd");

		// 备份路径为空检查
		if (StringUtils.isEmpty(path)) {
			// An empty path returns without writing any reply.
			return;
		}

		// 检查加密密码
		if (!isValidPassword(pwd)) {
			writeMessage(Inter.getLocText("ECP_error_input"), res);
			return;
		} else {
			// The key is set before the copy, so it stays changed even when the copy below fails.
			XMLEncryptUtils.setKEY(pwd);
		}

		// 备份，失败时直接返回
		try {
			File destPath = new File(path);
			IOUtils.copy(XMLEncryptUtils.getReportletFolder(), destPath);
		} catch (Exception e) {
			// A failed copy returns silently: no reply is sent and encodeAllFiles is not reached.
			return;
		}
		encodeAllFiles(res);
	}
}
