package com.fr.web.core.action;

import com.fr.json.JSONObject;
import com.fr.stable.ProductConstants;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * get_server_info: what the print plugin needs to talk to this server, as JSON: the version of the
 * server and the absolute address of the report servlet the request came to.
 */
public class ServerInfoAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "get_server_info";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject jo = JSONObject.create();
        jo.put("version", ProductConstants.VERSION);
        jo.put("servlet", req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort()
                + req.getContextPath() + req.getServletPath());
        WebUtils.printAsJSON(res, jo);
    }
}
