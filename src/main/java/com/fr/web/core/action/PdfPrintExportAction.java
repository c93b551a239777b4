package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.OutputStream;

/**
 * pdf_export: sends the PDF that pdf_print made for the session (inline, the reader prints it when
 * it opens it) and drops it from the session.
 */
public class PdfPrintExportAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "pdf_export";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor session = SessionDealWith.getSessionIDInfor(sessionID);
        if (session == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        // Set by pdf_print. It is null when no PDF was made or it was already sent.
        byte[] pdf = (byte[]) session.getAttribute(PDFPrintPrintAction.PDF);
        if (pdf == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "No PDF made for printing in session " + sessionID + ".");
            return;
        }
        // Dropped before sending, so each PDF goes out once. A second request gets the error, and
        // pdf_status turns "none".
        session.setAttribute(PDFPrintPrintAction.PDF, null);
        res.setContentType("application/pdf");
        // inline lets the browser hand the PDF to the reader, whose open script prints it.
        res.setHeader("Content-Disposition", "inline; filename=\"print.pdf\"");
        // The length is known from the byte array.
        res.setContentLength(pdf.length);
        OutputStream out = res.getOutputStream();
        out.write(pdf);
        out.flush();
        out.close();
    }
}
