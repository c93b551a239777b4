/*
 * Serves op ecp. A request without a cmd parameter goes to the encrypted sign-in handler. Any
 * other request is dispatched to the receivers only when the requesting user is root; otherwise
 * the MP_AUTH_ERROR vote action writes the answer.
 */
package com.fr.web.core.action;

import com.fr.data.NetworkHelper;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeHandlerFactory;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.Service;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EcpService implements Service {

    private RequestCMDReceiver[] receivers = new RequestCMDReceiver[] {
            new EcpEncodeAction(),
            new EcpResetCMD(),
            new EcpBackupCMD(),
            new EcpKeyCheckAction(),
            new GetSQLCMD(),
            new FileTreeCMD(),
            new SavePrivilegeListCMD(),
            new GetPrivilegeListCMD(),
            new GetReportAttrCMD(),
            new DecryptFilesCMD(),
            new EncryptTestCMD()
    };

    public String actionOP() {
        return "ecp";
    }

	public void process(HttpServletRequest req, HttpServletResponse res, String op, String cmd) throws Exception {
		// The variable holds the cmd request parameter, read through NetworkHelper. Only its
		// emptiness is tested here, while dispatch uses the cmd argument.
		String username = NetworkHelper.getHTTPRequestParameter(req, "cmd");
		
		// 没有cmd参数时走加密登录
		if (StringUtils.isEmpty(username)) {
			PrivilegeHandlerFactory.getEncryptSignInHandler().handler(req, res);
            return;
		}
		
        // 只有root用户才能访问此接口
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
        // A null authentication falls to the error branch just like a non-root user.
        if (auth != null && auth.isRoot()) {
            WebActionsDispatcher.dealForActionCMD(req, res, cmd, receivers);
        } else {
            PrivilegeVoteImpls.MP_AUTH_ERROR.action(req, res);
        }
	}
}
