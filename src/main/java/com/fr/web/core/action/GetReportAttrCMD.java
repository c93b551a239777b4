package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.File;

/**
 * The attributes of the template file given by the "path" parameter (relative to reportlets):
 * whether it exists, its size in bytes and its last modification time.
 */
public class GetReportAttrCMD extends ActionNoSessionCMD {

    public String getCMD() {
        return "ecp_report_attr";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        String path = WebUtils.getHTTPRequestParameter(req, "path");
        // The path resolves under reportlets in the env path, and an absent path means reportlets
        // itself. Since that is no file, exists is false. For a missing file, size and modified
        // are both 0.
        File file = new File(new File(FRContext.getCurrentEnv().getPath(), "reportlets"), path == null ? "" : path);
        WebUtils.printAsJSON(res, new JSONObject().put("path", path).put("exists", file.isFile())
                .put("size", file.length()).put("modified", file.lastModified()));
    }
}
