package com.fr.web.core.action;

import com.fr.io.exporter.PDFExporter;
import com.fr.page.PageSetProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.ByteArrayOutputStream;

/**
 * pdf_print: makes the PDF of the print pages of the session, which opens the print dialog of the
 * PDF reader when opened, and keeps it in the session for pdf_export. While it is made the session
 * attribute genpdfprint is TRUE (pt_check answers "gening"). Answers "ok", or "error_1" for an
 * unknown session.
 */
public class PDFPrintPrintAction extends ActionNoSessionCMD {

    /**
     * The session attribute telling that the PDF is being made.
     */
    static final String GENERATING = "genpdfprint";
    /**
     * The session attribute keeping the bytes of the PDF made.
     */
    static final String PDF = "pdfprint";

    /**
     * When the PDF opens, the reader shows its print dialog (bUI true, not silent) and shrinks
     * pages to fit.
     */
    private static final String PRINT_SCRIPT = "this.print({bUI: true, bSilent: false, bShrinkToFit: true});";

    public String getCMD() {
        return "pdf_print";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor session = SessionDealWith.getSessionIDInfor(sessionID);
        // A null session or a non-report session answers error_1 and sets nothing.
        if (!(session instanceof ReportSessionIDInfor)) {
            WebUtils.printAsString(res, "error_1");
            return;
        }
        // GENERATING is reset in finally, so a failed export does not leave pdf_status on
        // "gening". The exception still propagates, and any earlier PDF stays in the session.
        session.setAttribute(GENERATING, Boolean.TRUE);
        try {
            session.setAttribute(PDF, createPDF(((ReportSessionIDInfor) session).getPrintPreviewPageSet4Traversing()));
        } finally {
            session.setAttribute(GENERATING, Boolean.FALSE);
        }
        WebUtils.printAsString(res, "ok");
    }

    /**
     * The PDF of the pages, each on a page of its own paper size.
     */
    static byte[] createPDF(PageSetProvider pageSet) throws Exception {
        // The whole PDF is built in memory. Its bytes are kept in the session until pdf_export
        // takes them.
        PDFExporter exporter = new PDFExporter(null);
        exporter.setOpenScript(PRINT_SCRIPT);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exporter.export(out, pageSet);
        return out.toByteArray();
    }
}
