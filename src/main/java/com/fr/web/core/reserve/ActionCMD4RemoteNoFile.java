package com.fr.web.core.reserve;

import com.fr.web.core.action.UserContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 不读写模板文件的远程设计命令(登录、心跳、测试连接), 也可作为普通命令直接执行
 */
public abstract class ActionCMD4RemoteNoFile implements ActionCMD4RemoteDesign {

    /**
     * 用服务器的远程设计用户信息执行, 没有附加参数
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Run as a plain command, data is null, so implementations must accept a null data
        // argument.
        actionCMD4User(req, res, UserContext.getUserInfo(), null);
    }

    /**
     * 不需要报表会话, 同 {@link #actionCMD(HttpServletRequest, HttpServletResponse)}
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // The session ID is ignored.
        actionCMD(req, res);
    }
}
