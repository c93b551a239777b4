package com.fr.web.core.action;

import com.fr.stable.fun.Service;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The view commands of the page module (op fr_page): the html of page pn of the session
 * (page_content, also when no cmd is given), the position of the sheet tabs (sheet_position) and
 * the heart beat of the designer connected to the server (heart_beat).
 */
public class PageViewService implements Service {

    /**
     * Also the default: a request without cmd gets the page content.
     */
    private static final String PAGE_CONTENT = "page_content";
    private static final String SHEET_POSITION = "sheet_position";

    /**
     * The commands reachable through op fr_page.
     */
    private RequestCMDReceiver[] receivers = new RequestCMDReceiver[]{
            new PageContentCMD(),
            new SheetPositionAction(),
            new HeartBeatAction()
    };

    public String actionOP() {
        return "fr_page";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // sheet_position reads the session without looking whether it still lives
        if (SHEET_POSITION.equals(WebUtils.getHTTPRequestParameter(req, "cmd")) && SessionDealWith.getSessionIDInfor(sessionID) == null) {
            timeOut(req, res, sessionID);
            return;
        }
        // PAGE_CONTENT is the command used when the request names none.
        WebActionsDispatcher.dealForActionDefaultCmd(req, res, sessionID, receivers, PAGE_CONTENT);
    }

    /**
     * The one timed-out answer shared by the checks in this service.
     */
    private static void timeOut(HttpServletRequest req, HttpServletResponse res, String sessionID) {
        ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
    }

    /**
     * Writes the html of the page of the session that the request parameter pn asks for.
     */
    private static class PageContentCMD extends ActionNoSessionCMD {

        public String getCMD() {
            return PAGE_CONTENT;
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
            // Checked here as well, because the default page_content command does not go through
            // the check in process.
            if (SessionDealWith.getSessionIDInfor(sessionID) == null) {
                timeOut(req, res, sessionID);
                return;
            }
            ReportPageHtmlWriter.getInstance().writePage(sessionID, req, res);
        }
    }
}
