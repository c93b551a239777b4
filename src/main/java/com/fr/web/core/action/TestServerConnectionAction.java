/*
 * Checks remote designer login credentials. The user and password parameters are authenticated
 * through DesignFileService's platform provider. The reply is the line true, or a message saying
 * the user name or password is invalid. processRequest runs the same check with no extra data.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.auth.AuthenticateResultProvider;
import com.fr.general.Inter;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.core.reserve.ActionCMD4RemoteNoFile;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TestServerConnectionAction extends ActionCMD4RemoteNoFile
{
    public String getCMD()
    {
        return "test_server_connection";
    }

	@Override
	public void actionCMD4User(HttpServletRequest request, HttpServletResponse response, UserInfo userInfo, Object data) throws Exception
	{
        // In a packed deployment, a notice that the war does not support remote design is written
        // and an error is logged, ahead of the credential check.
        if(FRContext.getCurrentEnv().isPackDeploy()){
            PrintWriter writer = WebUtils.createPrintWriter(response);

            writer.println("war not support remote design.");
            writer.flush();
            writer.close();
            FRContext.getLogger().error(Inter.getLocText("NS-war-remote"));
        }
        String username = WebUtils.getHTTPRequestParameter(request, "user");
        String password = WebUtils.getHTTPRequestParameter(request, "password");

        UsernamePasswordAuthentication authentication = DesignFileService.authenticate(username, password);
        AuthenticateResultProvider result = DesignFileService.getPlatformProvider().doAuthenticate(authentication);

        PrintWriter writer = WebUtils.createPrintWriter(response);

        // Only a successful result prints true. Every failure prints the same message, so the
        // reply does not say which credential was rejected.
        writer.println(result.success() ? "true" : "invalid username or password.");

		writer.flush();
		writer.close();
	}

	public void processRequest(HttpServletRequest req, HttpServletResponse res, UserInfo userInfo) throws Exception {
		actionCMD4User(req, res, userInfo, null);
	}


}
