package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * pdf_status: the state of the PDF for printing of the session: "gening" while pdf_print makes
 * it, "ready" when it waits for pdf_export, "none" otherwise; "error_1" for an unknown session.
 */
public class PdfPrintStatusAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "pdf_status";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor session = SessionDealWith.getSessionIDInfor(sessionID);
        String status;
        if (session == null) {
            status = "error_1";
        } else if (Boolean.TRUE.equals(session.getAttribute(PDFPrintPrintAction.GENERATING))) {
            status = "gening";
        } else if (session.getAttribute(PDFPrintPrintAction.PDF) != null) {
            status = "ready";
        } else {
            status = "none";
        }
        WebUtils.printAsString(res, status);
    }
}
