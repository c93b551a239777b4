package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;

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
        PrintWriter writer = WebUtils.createPrintWriter(res);
        try {
            ExcelSubmitListCMD.toJSONArray(ExcelSubmitTaskDAO.getInstance().findAll(), name, path).write(writer);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            JSONObject jo = new JSONObject();
            jo.put("error", e.getMessage());
            jo.write(writer);
        }
        writer.flush();
        writer.close();
    }

    private static String decode(String text) {
        return StringUtils.isBlank(text) ? null : CodeUtils.cjkDecode(text);
    }
}
