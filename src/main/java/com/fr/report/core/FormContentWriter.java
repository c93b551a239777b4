package com.fr.report.core;

import com.fr.base.ContentWriter;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.action.FormSheetPageWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.HashMap;
import java.util.Map;

/**
 * 表单中的报表以填报页的方式写出.
 */
public class FormContentWriter implements ContentWriter {

    /**
     * Writes the session's report as a fill-in sheet page.
     */
    public void formWriteContentAction(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        Object session = SessionDealWith.getSessionIDInfor(sessionID);
        // Anything but a ReportSessionIDInfor, including null for an unknown or expired ID, is
        // answered with 404 as a timeout.
        if (!(session instanceof ReportSessionIDInfor)) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        Map param = new HashMap();
        param.put("sessionID", sessionID);
        FormSheetPageWriter.writeSheetPage((ReportSessionIDInfor) session, req, res, param);
    }
}
