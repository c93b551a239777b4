/*
 * Entry point for the fs_remote_design operation: it reads the cmd parameter, runs prepare, then
 * hands the request to ActionDispatcher with the five remote design command handlers listed in
 * actions.
 */
package com.fr.web.core.support.remote;

import com.fr.web.core.action.ActionDispatcher;
import com.fr.web.core.action.RemoteDesignActionBase;
import com.fr.web.core.reserve.ActionCMD4RemoteDesign;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignAction extends RemoteDesignActionBase
{
    /**
     * Static, so one lock object is shared by every instance and passed to the dispatcher along
     * with the session lock.
     */
    private static final Object lock = new Object();

    private ActionCMD4RemoteDesign[] actions = {
            new RoleGetAction(),
            new ListFileAction(),
            new OpenDesignAction(),
            new SaveReportAction(),
            new FilePrivilegeAllowAction(),
    };

    @Override
    public String actionOP()
    {
        return "fs_remote_design";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception
    {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        prepare(req, res);
        ActionDispatcher.dispatchRemoteDesign(req, res, sessionLock, lock, actionOP(), cmd, actions);
    }
}
