package com.fr.web.core.reserve;

import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.action.UserContext.UserInfo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计的命令: 由设计器发来, 带上登录的设计器信息执行
 */
public interface ActionCMD4RemoteDesign extends RequestCMDReceiver {

    /**
     * 执行命令
     *
     * @param req      请求
     * @param res      响应
     * @param userInfo 登录的设计器及其持有的锁
     * @param data     命令的附加参数, 多为加锁时同步用的锁对象
     * @throws Exception 执行出错
     */
    void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserInfo userInfo, Object data) throws Exception;
}
