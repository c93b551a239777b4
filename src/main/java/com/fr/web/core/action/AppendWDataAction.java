package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles the "append_w_data" command by appending a row to the report held in the given session.
 */
public class AppendWDataAction extends ActionNoSessionCMD {

    public AppendWDataAction() {
    }


    /**
     * 请求命令.
     *
     * @return 相应
     */
    public String getCMD(){
        return "append_w_data";
    }

    /**
     * 根据请求进行相应处理. (一般分析请求，向req，res写信息。)
     *
     * @param req             req
     * @param res             res
     * @param sessionIDInfor  会话id信息。
     * @throws Exception  抛出异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDInfor) throws Exception {
        ReportSessionIDInfor sessIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionIDInfor);
        // An unknown or expired session ID yields null. The timeout error is written and nothing
        // is appended.
        if (sessIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionIDInfor + "\" time out.");
            return;
        }

        RcDataAppender.simpleAppendRow(sessIDInfor, req, res);
    }
}
