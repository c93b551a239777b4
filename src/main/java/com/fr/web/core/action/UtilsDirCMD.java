package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;

/**
 * The folders directly under the env folder given by the "path" parameter (reportlets when it is
 * missing), as JSON: their names and env paths.
 */
public class UtilsDirCMD extends ActionNoSessionCMD {

    public String getCMD() {
        return "utils_dir";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String path = WebUtils.getHTTPRequestParameter(req, "path");
        // A missing or empty path means reportlets. Any other path is passed to the env as given.
        FileNode[] nodes = FRContext.getCurrentEnv().listFile(StringUtils.isEmpty(path) ? "reportlets" : path);
        JSONArray dirs = new JSONArray();
        // A null listing gives []. Plain files are skipped, and only direct children are listed,
        // not deeper folders.
        for (int i = 0; nodes != null && i < nodes.length; i++) {
            if (nodes[i].isDirectory()) {
                dirs.put(new JSONObject().put("text", nodes[i].getName()).put("path", nodes[i].getEnvPath()));
            }
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(dirs.toString());
        writer.flush();
        writer.close();
    }
}
