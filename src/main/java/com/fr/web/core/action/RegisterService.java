/*
 * Handles the "reg" op by passing the request and session id to the dispatcher with three
 * receivers and "info" as the default command.
 */
package com.fr.web.core.action;

import com.fr.stable.fun.Service;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RegisterService implements Service {

    /**
     * Candidate receivers, in the order given to the dispatcher; every request for this op reuses
     * these instances.
     */
    private RequestCMDReceiver[] receivers = new RequestCMDReceiver[]{
            new ReportRequestReceiver(),
            new LicenceUploadAction(),
            new CompanyWebsiteAction()
    };

    @Override
    public String actionOP() {
        return "reg";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionDefaultCmd(req, res, sessionID, receivers, "info");
    }
}
