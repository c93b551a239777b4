package com.fr.web.core.action;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles "view_content" by rendering the session's report through TagActionBase.execute.
 */
public class ViewContentAction extends TagActionBase implements ActionCMD {

    public ViewContentAction() {
    }


    public String getCMD() {
        return "view_content";
    }


    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDInfor) throws Exception {
        ReportSessionIDInfor sessIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionIDInfor);
        // An unknown or expired session gets the timeout error instead of content.
        if (sessIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionIDInfor + "\" time out.");
            return;
        }

        execute(req, res, sessIDInfor);
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    }

    @Override
    protected void miscellaneous(Tag tag, Repository sessIDInfor) {
        __write_boder__(tag, sessIDInfor, "fD");
    }

}
