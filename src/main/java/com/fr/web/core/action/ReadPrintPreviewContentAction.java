/*
 * Serves "read_pp_content" by handing the session id, request and response to
 * PrintPreviewHtmlAction's shared instance, which writes the page.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReadPrintPreviewContentAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "read_pp_content";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        PrintPreviewHtmlAction.getInstance2().writePage(sessionID, req, res);
    }
}
