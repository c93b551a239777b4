/*
 * Handles requests whose op is "fr_write_plus". It first checks that the license supports online
 * writing, then resolves the report session for the given ID. Only then does it hand the request
 * to the dispatcher together with a fixed list of seven command receivers.
 */
package com.fr.report.enhancement.engine.write.service;

import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.report.enhancement.engine.write.service.action.AppendDeleteRowAction;
import com.fr.report.enhancement.engine.write.service.action.CellsByRangeAction;
import com.fr.report.enhancement.engine.write.service.action.GetCellIDAction;
import com.fr.report.enhancement.engine.write.service.action.GetWidgetCellAction;
import com.fr.report.enhancement.engine.write.service.action.RefreshReportAction;
import com.fr.report.enhancement.engine.write.service.action.SheetInfoAction;
import com.fr.report.enhancement.engine.write.service.action.VerifyAction;
import com.fr.stable.fun.Service;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WriteEnhanceService implements Service {
    /**
     * A single array is held per service instance and passed unchanged on every dispatch.
     */
    private RequestCMDReceiver[] actions = {
            new SheetInfoAction(),
            new CellsByRangeAction(),
            new AppendDeleteRowAction(),
            new GetCellIDAction(),
            new RefreshReportAction(),
            new VerifyAction(),
            new GetWidgetCellAction(),
    };

    @Override
    public String actionOP() {
        return "fr_write_plus";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // The license check runs before any session lookup, so an unsupported edition fails with
        // an exception even when the session ID is valid.
        if (!VT4FR.OnlineWrite.support()) {
            throw new RegistEditionException(VT4FR.OnlineWrite);
        }

        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // An unknown or expired session ID is reported through the error handler, and no action is
        // dispatched.
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
    }
}
