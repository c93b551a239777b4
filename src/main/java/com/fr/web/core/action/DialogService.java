/*
 * Serves op fr_dialog by passing the incoming cmd, together with a fixed array of dialog
 * receivers, to WebActionsDispatcher.dealForActionCMD.
 */
package com.fr.web.core.action;

import com.fr.stable.fun.Service;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DialogService implements Service {

    /**
     * The array is built once per service instance. A new dialog command becomes reachable through
     * this service only if its receiver is added here.
     */
    private RequestCMDReceiver[] receivers = new RequestCMDReceiver[] {
    		new PrintDialogAction(),
    		new PagePreviewDialogAction(),
            new ServerPagePreviewDialogAction(),
            new ParameterDialogAction(),
            new SubmitPrintServerDialogAction(),
            new BlockExportDialogAction(),
            new DimensionExportDialogAction(),
            new ParametersAction()
    };

    public String actionOP() {
        return "fr_dialog";
    }

    /**
     * 将命令分发给对应的处理器执行
     * @param request
     * @param response
     * @param op
     * @param cmd
     * @throws Exception
     */
	public void process(HttpServletRequest request, HttpServletResponse response, String op, String cmd) throws Exception {

        WebActionsDispatcher.dealForActionCMD(request, response, cmd, receivers);
	}
}
