package com.fr.web.core.action;

import com.fr.privilege.PrivilegeManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Replaces the privilege config with the one posted in the request body (the XML of
 * privilege.xml) and saves it in the env.
 */
public class SavePrivilegeListCMD extends ActionNoSessionCMD {

    public String getCMD() {
        return "ecp_save_pl";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // The whole body is read as the new config. success is written only when reading did not
        // throw.
        PrivilegeManager.getProviderInstance().readFromInputStream(req.getInputStream());
        WebUtils.printAsString(res, "success");
    }
}
