/*
 * Handles the fr_applet op. The PrintExport license function is checked first, then the request's
 * cmd is handed to WebActionsDispatcher together with the seven command receivers below. The
 * receiver array is created once per service instance and reused across requests.
 */
package com.fr.web.core.action;

import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.stable.fun.Service;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 处理op为fr_applet的请求
 */
public class FrAppletAction implements Service {

    private RequestCMDReceiver[] requestCmds = new RequestCMDReceiver[]{
            new PrintIndexPageAction(),
            new CheckRegisterCMD(),
            new ActionCacheAction(),
            new ReportCmdAction(),
            new LoginCmdAction(),
            new ChartCmdAction(),
            new SingleSheetCheckAction()
    };

	public String actionOP() {
		return "fr_applet";
	}

	/**
	 * 校验打印导出授权后，按cmd分发请求
	 * @param request 请求
	 * @param response 响应
	 * @param sessionID sessionID
	 * @param cmd 命令
	 * @throws Exception 处理异常
	 */
    @Override
	public void process(HttpServletRequest request, HttpServletResponse response,
                        String sessionID, String cmd) throws Exception {
		// Without the license a RegistEditionException is thrown, and none of the receivers is
		// reached.
		if (!VT4FR.PrintExport.support()) {
			throw new RegistEditionException(VT4FR.PrintExport, true);
		}
		WebActionsDispatcher.dealForActionCMD(request, response, cmd, requestCmds);
	}

}
