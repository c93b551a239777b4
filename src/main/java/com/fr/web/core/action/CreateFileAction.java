/*
 * Handles the remote-design command "design_create_file". It reads the file_path request parameter
 * and asks the current environment to create that file. The boolean it gets back is written as
 * plain UTF-8 text, "true" or "false".
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action 创建文件
 */
public class CreateFileAction extends AbstractRemoteDesignCMD {

    public CreateFileAction(){

    }

    /**
     * 根据登陆用户信息，执行命令
     *
     * @param req      请求
     * @param res      响应
     * @param userInfo 用户信息
     * @param model    模式
     * @throws Exception 异常
     */
    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserInfo userInfo, Object model) throws Exception {
        String resource = WebUtils.getHTTPRequestParameter(req, "file_path");
        boolean result = FRContext.getCurrentEnv().createFile(resource);
        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
        // print(boolean) writes the literal word true or false, and that word is the whole
        // response body; the writer is closed after the flush, so nothing can be added afterwards.
        writer.print(result);
        writer.flush();
        writer.close();
    }

    /**
     * 获取命令的CMD.
     *
     * @return 命令的CMD.
     */
    public String getCMD() {
        return "design_create_file";
    }
}
