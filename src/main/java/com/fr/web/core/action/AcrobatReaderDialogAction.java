/*
 * Answers the "acrobat_reader_dialog" command without a session by rendering a fixed HTML dialog
 * template into the response as UTF-8. The parameter map is created empty, so the template gets no
 * substituted values, and the writer is flushed and closed once the template is written.
 */
package com.fr.web.core.action;

import com.fr.base.TemplateUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AcrobatReaderDialogAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "acrobat_reader_dialog";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res,
                          String sessionID) throws Exception {
        HashMap parameterMap = new HashMap();
        PrintWriter w = WebUtils.createPrintWriter(res, "UTF8");
        TemplateUtils.dealWithTemplate("/com/fr/web/core/dialog/loadAcrobatReader.html", w, parameterMap);
        w.flush();
        w.close();
    }
}
