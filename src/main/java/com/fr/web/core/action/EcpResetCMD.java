/*
 * Handles "ecp_re", which changes the encryption key. Once the old and new keys pass validation,
 * every reportlet is decrypted, the new key is stored, and the files are encrypted again. The
 * special new key "decode" (any case) instead stores an empty key and leaves the files decrypted.
 */
package com.fr.web.core.action;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.data.NetworkHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EcpResetCMD extends EcpEncodeAction {

	public String getCMD() {
		return "ecp_re";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		String newPassword = NetworkHelper.getHTTPRequestParameter(req,
				"new_key");
		String oldPassword = NetworkHelper.getHTTPRequestParameter(req,
				"old_key");

		// 检查加密密码
		String message = "";
		// The checks run in order and each failing one overwrites message, so only the last
		// failure is reported. For example, equal but invalid keys report ECP_error_same.
		if (!isValidPassword(oldPassword) || !isValidPassword(newPassword)) {
			message = Inter.getLocText("ECP_error_input");
		}

		// 原加密密码错误
		if (!ComparatorUtils.equals(oldPassword, XMLEncryptUtils.getKEY())) {
			message = Inter.getLocText("ECP_error_pwd");
		}

		// 新密码与老密码一样
		if (ComparatorUtils.equals(newPassword, oldPassword)) {
			message = Inter.getLocText("ECP_error_same");
		}

		// Any failure leaves the key and the files untouched and only writes the message.
		if (!StringUtils.isEmpty(message)) {
			writeMessage(message, res);
		} else {
			// 解密所有的模板文件
			decodeAllReportlets();

			// 重置加密密码
			// 如果要解密，重置密码为空
			if ("decode".equalsIgnoreCase(newPassword)) {
				// The "decode" keyword becomes an empty key, which also makes the encryption step
				// below skip.
				newPassword = "";
				writeMessage(
						Inter.getLocText("ECP_decode")
								+ Inter.getLocText("Event-success"), res);
			}
			XMLEncryptUtils.setKEY(newPassword);

			// 加新密码的不为空才加密
			if (StringUtils.isNotBlank(newPassword)) {
				encodeAllFiles(res);
			}
		}

	}

	/**
	 * 解密所有的模板
	 */
	private void decodeAllReportlets() {
		XMLEncryptUtils.decodeAllFile(XMLEncryptUtils.getReportletFolder());
	}
}
