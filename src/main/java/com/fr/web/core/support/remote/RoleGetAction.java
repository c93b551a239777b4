/*
 * Answers the "env_get_role" command by writing the data-source privileges of the user named by
 * the "id" parameter as UTF-8 JSON array text. Unlike the file-listing command, it does not
 * synchronize on the supplied lock.
 */
package com.fr.web.core.support.remote;

import com.fr.json.JSONArray;
import com.fr.web.core.action.DesignFileService;
import com.fr.web.core.action.SaveResourceAction;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RoleGetAction extends SaveResourceAction
{
    @Override
    public String getCMD()
    {
        return "env_get_role";
    }

    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserInfo userInfo, Object lock) throws Exception
    {
          // The id is resolved to a user name through userInfo, and that name is what
          // getDataSourcePrivilege receives.
          String connectionName = userInfo.getUserName(WebUtils.getHTTPRequestParameter(req, "id"));
        JSONArray connections = DesignFileService.getInstance().getDataSourcePrivilege(connectionName);
        PrintWriter pw = WebUtils.createPrintWriter(res, "UTF-8");
        pw.print(connections.toString());
        pw.flush();
        pw.close();
    }
}
