package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.HashMap;
import java.util.Map;

/**
 * A dialog of the report session: writes the dialog page from its template in
 * /com/fr/web/core/dialog/, filled with the session's values.
 */
public abstract class SessionDialogAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // An unknown or timed-out session gets the error page and no dialog. The cast above
        // assumes any live session is a report session.
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        Map attributes = new HashMap();
        // sessionID is put first, so a subclass that puts the same key replaces it.
        attributes.put("sessionID", sessionID);
        String template = fillAttributes(sessionIDInfor, attributes);
        // The name returned by the subclass is appended to the dialog folder as it is.
        WebUtils.writeOutTemplate("/com/fr/web/core/dialog/" + template, res, attributes);
    }

    /**
     * Puts the dialog's values into the attributes.
     *
     * @return the file name of the dialog's template
     */
    protected abstract String fillAttributes(ReportSessionIDInfor sessionIDInfor, Map attributes);
}
