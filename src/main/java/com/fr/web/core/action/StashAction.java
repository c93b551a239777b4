/*
 * Handles the "stash" command, which saves the current state of a session's result book for the
 * current user. The book is serialised to a JSON array and stored by user name and book path
 * through WriteStashDataDAO.
 */
package com.fr.web.core.action;

import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.WriteStashDataDAO;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StashAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "stash";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        PrintWriter writer = res.getWriter();
        String username = ProcessUtils.getCurrentUserName(req);

        // "success" is written only after saving returns normally. On any exception the error is
        // logged and the response is closed with an empty body.
        try {
            saveStashData(username, sessionID);
            writer.print("success");
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }

        writer.flush();
        writer.close();
    }

    /**
     * Reads the session by ID and turns its result book into JSON text, which is passed to
     * saveOrUpdate along with the user name and the book's path.
     */
    public void saveStashData(String username, String sessionID) throws Exception {
        ReportSessionIDInfor dat = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        JSONArray content = dat.parseResultBookToJsonArray();

        WriteStashDataDAO.getInstance().saveOrUpdate(
                username,
                dat.getBookPath(),
                content.toString()
        );
    }
}
