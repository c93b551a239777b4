/*
 * Handles "write_shortcuts" without a session. It replies with a text boolean derived from the
 * configuration's write-shortcut setting.
 */
package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WriteShortcutsCMD extends ActionNoSessionCMD {

	@Override
	public String getCMD() {
		return "write_shortcuts";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		PrintWriter pw = WebUtils.createPrintWriter(res);
		// Writes the negation of the setting: "true" when isWriteShortCuts returns false, and
		// "false" when it returns true.
		pw.write(!ConfigManager.getProviderInstance().isWriteShortCuts() + "");
		pw.flush();
		pw.close();
	}

}
