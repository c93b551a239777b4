/*
 * Serves the "fr_log" operation: only the root manager may reach the log and error actions held
 * here. Every other caller gets a RuntimeException with a localized no-privilege message.
 */
package com.fr.web.core.action;

import com.fr.data.NetworkHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.PrivilegeManagerProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.process.ProcessUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RootActionDispatcher extends NoSessionIDService{
	
	/**
	 * The action list is built once per dispatcher and handed to WebActionsDispatcher on each
	 * allowed request.
	 */
	private ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
		new LogManagerAction(),
		new LogListAction(),
		new ParamExecuteLogCMD(),
		new EmbeddedLogExpAction(),
		new FgParamExpAction(),
		new LogPrintAction(),
		new LogQueryAction(),
		new ErrorPageCMD(),
		new ErrorInfoAction(),
		new LogRecordAction(),
		new LogConfigAction()
	
	};

	/**
	 * 获取命令名称
	 * @return 命令名称
	 */
	public String actionOP() {
		return "fr_log";
	}
	
	
	// 只有根管理员才能执行日志相关命令
	public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception{
		PrivilegeManagerProvider pm = PrivilegeManager.getProviderInstance();
		String userName = ProcessUtils.getCurrentUserName(req);
		// An empty or null user name is refused even if the root manager name is also empty.
		if(!StringUtils.isEmpty(userName) && ComparatorUtils.equals(userName, pm.getRootManagerName())){
			WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
		} else {
			throw new RuntimeException(Inter.getLocText("FR-Engine_No_Priviledege"));
		}
	}

}
