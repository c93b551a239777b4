/*
 * Answers the env_get_role command with a JSON array of the data connection names that the
 * requesting user is not authorized for. The user name comes from the user context, keyed by the
 * id parameter. It is authenticated with the currentPwd parameter, or with a free authentication
 * when the name is empty. The authorized set from getAuthorizedDataSources is then subtracted from
 * every connection name.
 */
package com.fr.web.core.action;

import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.PrivilegeManagerProvider;
import com.fr.privilege.authentication.FreeAuthentication;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.stable.StringUtils;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取停用的数据源
 *
 */
public class EnvRoleAction extends SaveResourceAction {


    @Override
    public String getCMD() {
        return "env_get_role";
    }

    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserInfo userInfo, Object data) throws Exception {
        JSONArray jsonArray = new JSONArray();
        PrivilegeManagerProvider privilege = PrivilegeManager.getProviderInstance();
        String userName = userInfo.getUserName(WebUtils.getHTTPRequestParameter(req, "id"));
        String password = WebUtils.getHTTPRequestParameter(req, "currentPwd");
        // The root manager skips the lookup entirely, so the array stays empty and no connection
        // is reported for that user.
        if (!ComparatorUtils.equals(privilege.getRootManagerName(), userName)) {
            Authentication authentication = null;
            if (StringUtils.isEmpty(userName)) {
                authentication = new FreeAuthentication();
            } else {
                authentication = new UsernamePasswordAuthentication(userName, password);
            }
            HashSet<String> ds = getAuthorizedDataSources(privilege, authentication);
            Iterator it = DatasourceManager.getProviderInstance().getConnectionNameIterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                // Each connection missing from the authorized set becomes an object of the form
                // {"name":key}. With connections c1 and c2 and only c2 authorized, the reply is
                // [{"name":"c1"}].
                if (!ds.contains(key)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", key);
                    jsonArray.put(jsonObject);
                }
            }
        }
        // The reply is written as UTF-8 text even when the array is empty.
        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
        writer.print(jsonArray.toString());
        writer.flush();
        writer.close();
    }
}
