/*
 * Handles "design_get_lock". It resolves the request's id parameter to a name through the user
 * info. It then asks DesignFileService to lock that path for this user, passing the model and the
 * flag true.
 */
package com.fr.web.core.action;

import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 加锁
 */
public class GetLockAction extends AbstractRemoteDesignCMD {

    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserInfo userInfo, Object model) throws Exception {
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        String realName = userInfo.getRealName(id);
        DesignFileService.lockPathes(req, res, model, userInfo, realName, true);
    }

    public String getCMD() {
        return "design_get_lock";
    }
}
