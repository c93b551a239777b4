package com.fr.web.core.action;

import com.fr.json.JSONObject;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * login: signs the applet in with fr_username and fr_password (kept in the http session when they
 * are accepted), or tells whether it is signed in already. Answers {"login": true|false,
 * "username": name}.
 */
public class LoginCmdAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "login";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Signed in means exAuth4CommonAccess gives a non-null result.
        boolean login = AuthenticationFactory.exAuth4CommonAccess(req) != null;
        JSONObject jo = JSONObject.create();
        jo.put("login", login);
        // username is present only when login is true.
        if (login) {
            jo.put("username", ProcessUtils.getCurrentUserName(req));
        }
        WebUtils.printAsJSON(res, jo);
    }
}
