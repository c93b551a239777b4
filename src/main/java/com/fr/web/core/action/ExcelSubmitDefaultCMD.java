package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.stable.CodeUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTask;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;
import java.util.List;

/**
 * The page of the Excel submit tasks (op=excel_submit without cmd): a table of the tasks.
 */
public class ExcelSubmitDefaultCMD extends ActionNoSessionCMD {

    public String getCMD() {
        return "es_default";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        res.setContentType("text/html;charset=UTF-8");
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Excel Submit</title></head><body>");
        writer.print("<table id=\"es-tasks\"><thead><tr><th>id</th><th>name</th><th>report</th></tr></thead><tbody>");
        // A failure to read the tasks is only logged. The table is still closed, so the failure
        // shows as an empty list.
        try {
            List tasks = ExcelSubmitTaskDAO.getInstance().findAll();
            // A null task list writes no rows.
            for (int i = 0; tasks != null && i < tasks.size(); i++) {
                ExcelSubmitTask task = (ExcelSubmitTask) tasks.get(i);
                // Name and report path come from stored tasks and are HTML-encoded. The id is
                // written as it is.
                writer.print("<tr><td>" + task.getId() + "</td><td>" + CodeUtils.htmlEncode(task.getName()) + "</td><td>"
                        + CodeUtils.htmlEncode(task.getReportPath()) + "</td></tr>");
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        writer.print("</tbody></table></body></html>");
        writer.flush();
        writer.close();
    }
}
