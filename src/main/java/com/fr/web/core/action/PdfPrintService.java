/*
 * Handles the "fr_pdfprint" op. It checks the print-export licence feature and then hands the
 * request to the dispatcher, which picks one of a fixed set of no-session commands.
 */
package com.fr.web.core.action;

import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.action.PDFPrintPrintAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PdfPrintService extends NoSessionIDService {
    /**
     * Candidate commands for the dispatcher; they are created once per service instance and reused
     * for every request.
     */
    private ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
            new PDFPrintPrintAction(),
            new PrintStatusCheckAction(),
            new PdfPrintStatusAction(),
            new PdfPrintExportAction(),
            new CheckRegisterAction()
    };

    @Override
    public String actionOP() {
        return "fr_pdfprint";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // The licence check runs before dispatch, so an unsupported edition gets no command
        // handled at all.
        if (!VT4FR.PrintExport.support()) {
            throw new RegistEditionException(VT4FR.PrintExport, true);
        }
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }
}
