package com.fr.web.core.action;

import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * printover: the print applet tells the session whether its printing is over (printvalue=false
 * once it has read the pages, printvalue=true when it has printed them); once over, the print
 * pages cached in the session are released. Without printvalue it only asks. Answers the state
 * ("true" or "false"), or "error_1" for an unknown session.
 */
public class ActionCacheAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "printover";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor session = SessionDealWith.getSessionIDInfor(sessionID);
        // A null session, such as one for an unknown sessionID, fails this test too and gets
        // error_1.
        if (!(session instanceof ReportSessionIDInfor)) {
            WebUtils.printAsString(res, "error_1");
            return;
        }
        ReportSessionIDInfor report = (ReportSessionIDInfor) session;
        String value = WebUtils.getHTTPRequestParameter(req, "printvalue");
        if (StringUtils.isNotEmpty(value)) {
            // Boolean.valueOf is true only for "true" in any letter case. Any other non-empty
            // value sets the state to false.
            boolean over = Boolean.valueOf(value).booleanValue();
            report.setAppletPrintOver(over);
            // The cached print pages are released only once printing is over. false keeps them for
            // the applet.
            if (over) {
                report.clearPrintPreviewPageSet();
            }
        }
        // The answer is the state after any update from printvalue.
        WebUtils.printAsString(res, String.valueOf(report.isAppletPrintOver()));
    }
}
