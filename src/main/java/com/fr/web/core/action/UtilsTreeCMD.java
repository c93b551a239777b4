package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.IdGenerator;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;

/**
 * The tree of the templates under reportlets, as JSON nodes (see FrUtilsService.buildFileTree).
 */
public class UtilsTreeCMD extends ActionNoSessionCMD {

    public String getCMD() {
        return "utils_tree";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // The generator is new for each request, so the ids in one answer do not continue from an
        // earlier answer.
        writer.print(FrUtilsService.buildFileTree("reportlets", new IdGenerator()));
        writer.flush();
        writer.close();
    }
}
