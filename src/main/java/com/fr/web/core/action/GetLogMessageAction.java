/*
 * Handles the remote-design command "get_log_message". For the log id in the request, it writes
 * that id's collected user log records as XML to the response stream. It then clears the printed
 * records for that id.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.general.LogRecordTime;
import com.fr.general.LogUtils;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取日志信息
 */
public class GetLogMessageAction extends AbstractRemoteDesignCMD {

	@Override
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserInfo userInfo, Object hasPrivilege) throws Exception {
        //print日志是每一个用户都独享的
		String id = WebUtils.getHTTPRequestParameter(req, "id");
		List logFine = FRContext.getLogger().getUserLogRecords(id);
		OutputStream os = res.getOutputStream();
		LogUtils.writeXMLFileLogRecords((LogRecordTime[]) logFine.toArray(new LogRecordTime[logFine.size()]), os);
		os.flush();
		os.close();
		// Clearing runs only after writing and closing succeed, so records stay in place if the
		// write throws.
		FRContext.getLogger().clearPrintedLogRecords(id);
	}
	
	/**
	 * 获取命令
	 * @return 获取命令
	 */
	public String getCMD() {
		return "get_log_message";
	}
}
