/*
 * Serves the flash_print op used for printing. After checking that the PrintExport license
 * function is supported, a request without a cmd parameter goes straight to a new
 * FlashPrintAction. Any other request is passed to WebActionsDispatcher together with the six
 * no-session commands listed below.
 */
package com.fr.web.core.action;

import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 打印使用
 * 
 *
 */
public class FlashPrintAction2 extends NoSessionIDService {

    private ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
		new ServerInfoAction(),
		new FpInstallPathAction(),
		new PrintPageInfoAction(),
		new FlashPrintAction(),
		new FsPngCMD(),
		new TemplateListAction()
    };

    public String actionOP()
    {
        return "flash_print";
    }

	/**
	 * 未指定cmd时交由FlashPrintAction处理，否则按cmd分发
	 * @param request  请求
	 * @param response 响应
	 * @param sessionID sessionID
	 * @throws Exception 处理异常
	 */
    public void process(HttpServletRequest request, HttpServletResponse response,
                        String sessionID) throws Exception {
		// An unsupported edition raises RegistEditionException, so no command of this service runs
		// without the license.
		if (!VT4FR.PrintExport.support()) {
			throw new RegistEditionException(VT4FR.PrintExport, true);
		}

		if(StringUtils.isEmpty(WebUtils.getHTTPRequestParameter(request,"cmd"))){
			new FlashPrintAction().actionCMD(request, response);
		}else{
			WebActionsDispatcher.dealForActionNoSessionIDCMD((HttpServletRequest) request, (HttpServletResponse) response,actions);
		}
    }

}
