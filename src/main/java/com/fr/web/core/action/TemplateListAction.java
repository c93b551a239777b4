package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * get_template_list: the templates of the server that can be printed, as a JSON array of their
 * paths relative to the reportlets folder (as given to reportlet=), sub folders included.
 */
public class TemplateListAction extends ActionNoSessionCMD {

    private static final String REPORTLETS = "reportlets";

    public String getCMD() {
        return "get_template_list";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String[] paths = FRContext.getCurrentEnv().listCpt(REPORTLETS, true);
        JSONArray list = JSONArray.create();
        // A null listing gives an empty array.
        for (int i = 0; paths != null && i < paths.length; i++) {
            String path = paths[i];
            // For example, reportlets/sub/a.cpt becomes sub/a.cpt. A path without the reportlets/
            // prefix is sent as it is.
            if (path.startsWith(REPORTLETS + "/")) {
                path = path.substring(REPORTLETS.length() + 1);
            }
            list.put(path);
        }
        WebUtils.printAsJSON(res, list);
    }
}
