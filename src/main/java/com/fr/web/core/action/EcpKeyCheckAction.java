/*
 * Answers "ecp_error" by comparing the posted "old_key" with the current XML encryption key and
 * writing back an empty message on a match or a localized error text otherwise.
 */
package com.fr.web.core.action;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.data.NetworkHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 校验ECP旧密钥是否正确
 */
public class EcpKeyCheckAction extends EcpEncodeAction{
	@Override
	public String getCMD(){
		return "ecp_error";	
	}
	
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID)
			throws Exception {
		String oldKey = NetworkHelper.getHTTPRequestParameter(req, "old_key");
		// An empty message means the key matched; writeMessage comes from EcpEncodeAction and
		// sends either result.
		String msg = "";
		if(!ComparatorUtils.equals(oldKey, XMLEncryptUtils.getKEY())){
			msg = Inter.getLocText("ECP_error_pwd");
		}
		writeMessage(msg, res);
	}
}
