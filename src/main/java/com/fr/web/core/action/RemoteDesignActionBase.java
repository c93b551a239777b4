package com.fr.web.core.action;

import com.fr.general.FRLogger;
import com.fr.stable.fun.Service;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计服务的基类: 所有远程设计服务共用服务器的远程设计用户信息
 */
public abstract class RemoteDesignActionBase implements Service {

    /**
     * 登录的设计器及其持有的模板锁
     */
    protected UserInfo sessionLock = UserContext.getUserInfo();

    /**
     * 处理请求, 不需要报表会话
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // The op and sessionID are not used, since remote design commands need no report session.
        process(req, res);
    }

    /**
     * 处理远程设计请求
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception 处理出错
     */
    public abstract void process(HttpServletRequest req, HttpServletResponse res) throws Exception;

    /**
     * 执行命令前的准备: 请求带有已登录设计器的id时, 记下它的活动, 并把日志记到它名下
     *
     * @param req 请求
     * @param res 响应
     */
    protected void prepare(HttpServletRequest req, HttpServletResponse res) {
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        // Only an id with a live login counts. getUserName drops timed-out logins first, so this
        // call never revives an expired designer.
        if (id != null && sessionLock.getUserName(id) != null) {
            sessionLock.updateHeartBeat(id);
            FRLogger.getLogger().setThreadLocal(id);
        }
    }
}
