/*
 * The "ecp_de" command decrypts every file under the reportlet folder and then resets the
 * encryption key to an empty string.
 */
package com.fr.web.core.action;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * 解密报表目录下的全部文件，并清空密钥
 *
 */
public class DecryptFilesCMD extends ActionNoSessionCMD {

	public String getCMD() {
		return "ecp_de";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		XMLEncryptUtils.decodeAllFile(XMLEncryptUtils.getReportletFolder());

		// The key is reset only after the decode call over the whole folder has returned.
		XMLEncryptUtils.setKEY("");

	}

}
