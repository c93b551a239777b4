package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTask;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;
import java.util.List;

/**
 * Lists all the Excel submit tasks (cmd=es_list) as a JSON array.
 */
public class ExcelSubmitListCMD extends ActionNoSessionCMD {

    public String getCMD() {
        return "es_list";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Null filters list every task.
        writeTasks(res, null, null);
    }

    /**
     * Writes the tasks whose name and report path contain the given texts (null for any) as a
     * JSON array; {"error": message} when they cannot be read.
     */
    static void writeTasks(HttpServletResponse res, String name, String reportPath) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        try {
            toJSONArray(ExcelSubmitTaskDAO.getInstance().findAll(), name, reportPath).write(writer);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            JSONObject jo = new JSONObject();
            jo.put("error", e.getMessage());
            jo.write(writer);
        }
        writer.flush();
        writer.close();
    }

    /**
     * The tasks as JSON, only those whose name and report path contain the given texts (null
     * for any).
     */
    private static JSONArray toJSONArray(List tasks, String name, String reportPath) throws Exception {
        // A null task list gives an empty array.
        JSONArray ja = new JSONArray();
        for (int i = 0; tasks != null && i < tasks.size(); i++) {
            ExcelSubmitTask task = (ExcelSubmitTask) tasks.get(i);
            // Filters are plain case-sensitive substring tests. A task with a null name never
            // passes a name filter, and the same holds for report paths.
            if (name != null && (task.getName() == null || task.getName().indexOf(name) < 0)) {
                continue;
            }
            if (reportPath != null && (task.getReportPath() == null || task.getReportPath().indexOf(reportPath) < 0)) {
                continue;
            }
            ja.put(task.createJSONObject());
        }
        return ja;
    }
}
