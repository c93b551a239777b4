/*
 * Handles "design_release_lock". It maps the request's designer id to a user name and clears that
 * user's locks on the requested paths by calling lockPathes with locked set to false.
 */
package com.fr.web.core.action;

import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DesignReleaseLockCMD extends AbstractRemoteDesignCMD {
    @Override
    public void actionCMD4User(HttpServletRequest request, HttpServletResponse response, UserInfo useInfo, Object lockLock) throws Exception {
        String lockedUser = useInfo.getUserNameById(WebUtils.getHTTPRequestParameter(request, "id"));
        // Release reuses lockPathes' all-or-nothing check, so nothing is freed if any listed path
        // is held by a different user.
        DesignFileService.lockPathes(request, response, lockLock, useInfo, lockedUser, false);
    }
	
	@Override
	public String getCMD() {
		return "design_release_lock";
	}
}
