/*
 * Handles op "fr_view" by dispatching the request to the data analysis view commands, but only
 * when the license supports data analysis.
 */
package com.fr.web.core.action;

import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 处理内置的FR_VIEW命令
 */
public class FrViewService implements Service {
	/**
	 * The seven candidate commands are checked by the dispatcher against the request; instances
	 * are shared by all requests to this service.
	 */
	private ActionCMD[] actionCMDs = new ActionCMD[]{
			new ViewContentAction(),
			new ViewDataCMD(),
			new ViewHistoryCMD(),
			new FilterInfoAction(),
			new ViewSettingsCMD(),
			new GroupTypeAction(),
			new ViewImportCMD()
	};

	public String actionOP() {
		return "fr_view";
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String sessionID, String op) throws Exception {
		// An unsupported edition raises an exception before any command runs.
		if (!VT4FR.DataAnalysis.support()){
			throw new RegistEditionException(VT4FR.DataAnalysis);
		}
		WebActionsDispatcher.dealForActionCMD(req, res, op, actionCMDs);
	}
}
