package com.fr.web.core.action;

import com.fr.stable.fun.Service;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The page setup and print commands of the page module (op fr_page_action): the page setup dialog
 * and its change, the print preview content, the server printer dialog, the Acrobat Reader
 * dialog and the print plugin install check.
 */
public class PageActionService implements Service {

    /**
     * The commands reachable through op fr_page_action. A new command is only served once it is
     * listed here.
     */
    private RequestCMDReceiver[] receivers = new RequestCMDReceiver[]{
            new PageSetupDialogAction(),
            new ChangePageSetupAction(),
            new ReadPrintPreviewContentAction(),
            new ReadPrintServerDialogAction(),
            new AcrobatReaderDialogAction(),
            new PtInstallAction()
    };

    public String actionOP() {
        return "fr_page_action";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, receivers);
    }
}
