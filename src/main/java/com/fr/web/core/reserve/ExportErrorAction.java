/*
 * Handles the export_error command. It removes the exception stored under the request's timestamp
 * in ExportErrorCollector and passes it to the error handler. An unknown or already-read stamp
 * gives null.
 */
package com.fr.web.core.reserve;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 显示导出产生的异常信息
 */
public class ExportErrorAction extends ActionNoSessionCMD {
    @Override
    public String getCMD() {
        return "export_error";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        String stamp = WebUtils.getHTTPRequestParameter(req, "timestamp");
        Exception e = ExportErrorCollector.getInstance().popError(stamp);
        ErrorHandlerHelper.getErrorHandler().error(req, res, e);
    }
}
