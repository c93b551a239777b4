package com.fr.web.core.action;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitManager;
import com.fr.write.web.excel.SubmitProcess;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;

/**
 * The state of an Excel submit process (cmd=es_get_state): its state, the progress of the step
 * and whether an Excel file marking the failed cells was written.
 */
public class ExcelSubmitProgressCMD extends ActionNoSessionCMD {

    public String getCMD() {
        return "es_get_state";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        SubmitProcess process = ExcelSubmitManager.getSubmitProcess(WebUtils.getHTTPRequestParameter(req, "processid"));
        JSONObject jo = new JSONObject();
        // A processid the manager does not have, or a missing one, answers "Timeout!".
        if (process == null) {
            jo.put("error", "Timeout!");
        } else {
            jo.put("state", process.getProcessState());
            jo.put("stateString", process.getProcessStateString());
            jo.put("process", process.getPercent());
            // Only whether a marked file exists is sent, never its path.
            jo.put("exportfile", process.getFilePath() != null);
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        jo.write(writer);
        writer.flush();
        writer.close();
    }
}
