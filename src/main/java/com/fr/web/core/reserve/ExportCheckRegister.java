/*
 * Handles the check_register command without a session by writing an empty body, then flushing and
 * closing the writer.
 */
package com.fr.web.core.reserve;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 注册检查命令, 返回空响应
 */
public class ExportCheckRegister extends ActionNoSessionCMD {
    @Override
    public String getCMD() {
        return "check_register";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write("");
        writer.flush();
        writer.close();
    }
}
