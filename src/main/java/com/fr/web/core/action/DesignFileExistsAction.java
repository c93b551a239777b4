/*
 * Answers a remote designer's "design_file_exists" query by checking the "file_path" parameter
 * against the current environment. It writes the bare boolean, "true" or "false", as UTF-8 text
 * with no JSON wrapping.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计 确认文件是否存在的命令
 */
public class DesignFileExistsAction extends AbstractRemoteDesignCMD {
    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserInfo user, Object pc) throws Exception {
        String filePath = WebUtils.getHTTPRequestParameter(req, "file_path");
        boolean exists = FRContext.getCurrentEnv().fileExists(filePath);
        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
        writer.print(exists);
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "design_file_exists";
    }
}
