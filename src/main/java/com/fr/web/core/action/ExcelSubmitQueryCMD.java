package com.fr.web.core.action;

import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Finds the Excel submit tasks whose name contains task_name and whose report path contains
 * report_path (cmd=es_query); a JSON array.
 */
public class ExcelSubmitQueryCMD extends ActionNoSessionCMD {

    public String getCMD() {
        return "es_query";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String name = decode(WebUtils.getHTTPRequestParameter(req, "task_name"));
        String path = decode(WebUtils.getHTTPRequestParameter(req, "report_path"));
        ExcelSubmitListCMD.writeTasks(res, name, path);
    }

    private static String decode(String text) {
        // A blank parameter becomes null, which matches every task instead of filtering by an
        // empty text.
        return StringUtils.isBlank(text) ? null : CodeUtils.cjkDecode(text);
    }
}
