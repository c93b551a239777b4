/*
 * Handles "es_add" by creating, timestamping and saving an excel-submit task from the CJK-decoded
 * "task_name" and "report_path" parameters. It replies with either the saved task's JSON or an
 * object with an "error" key.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTask;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;

import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcelSubmitStatusCMD extends ActionNoSessionCMD {


    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String taskName = CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "task_name"));
        String reportPath = CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "report_path"));
        JSONObject jo = new JSONObject();
        PrintWriter w = WebUtils.createPrintWriter(res);
        // Name is checked before path, so when both are blank only "name is null!" is reported.
        if(StringUtils.isBlank(taskName)) {
            jo.put("error", "name is null!");
        } else if(StringUtils.isBlank(reportPath)){
            jo.put("error", "path is null!");
        } else {
            try {
                ExcelSubmitTask task = new ExcelSubmitTask();
                task.setName(taskName);
                task.setReportPath(reportPath);
                task.setCreateTime(new Date());
                ExcelSubmitTaskDAO.getInstance().save(task);
                // jo is replaced only after save succeeds; if save or createJSONObject throws, the
                // error is logged and the original empty object gets the exception message.
                jo = task.createJSONObject();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                jo.put("error", e.getMessage());
            }
        }
        jo.write(w);
        w.flush();
        w.close();
    }

    @Override
    public String getCMD() {
        return "es_add";
    }

}
