package com.fr.web.core.action;

import com.fr.json.JSONArray;
import com.fr.privilege.PrivilegeManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The users that the privilege config makes managers, as a JSON array of names (the root
 * manager is the only one).
 */
public class GetPrivilegeListCMD extends ActionNoSessionCMD {

    public String getCMD() {
        return "ecp_get_pl";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // The answer is always an array. It is empty when there is no root manager name.
        JSONArray users = new JSONArray();
        String root = PrivilegeManager.getProviderInstance().getRootManagerName();
        if (root != null) {
            users.put(root);
        }
        WebUtils.printAsJSON(res, users);
    }
}
