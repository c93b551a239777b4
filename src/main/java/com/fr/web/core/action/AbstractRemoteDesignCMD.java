/*
 * Supplies empty bodies for the three remote-design entry points, so a subclass such as
 * ExecuteReportCMD overrides only the one it serves. Any entry point left alone does nothing when
 * called.
 */
package com.fr.web.core.action;

import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.core.reserve.ActionCMD4RemoteDesign;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计Action处理类
 */
public abstract class AbstractRemoteDesignCMD implements ActionCMD4RemoteDesign {

    /**
     * Does nothing unless overridden, and no response is written.
     */
    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserInfo userInfo, Object signature) throws Exception {

    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDInfor) throws Exception {

    }
}
