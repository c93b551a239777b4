/*
 * Renames an Excel submit task. It reads the numeric id and the new name from the request and
 * updates the name through the task DAO. It then replies with a JSON object that holds either
 * "success" or "error".
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 修改任务名称
 */
public class ExcelSubmitCancelCMD extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // A missing or non-numeric id makes parseLong throw here, before any JSON reply is built.
        long id = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "id"));
        String taskname = WebUtils.getHTTPRequestParameter(req, "taskname");

        PrintWriter responseWriter = WebUtils.createPrintWriter(res);
        JSONObject jo = new JSONObject();
        // A negative id or a blank name is rejected without calling the DAO.
        if(id < 0 || StringUtils.isBlank(taskname)){
            jo.put("error","param is illegal!");
        }else{
            try {
                boolean success = ExcelSubmitTaskDAO.getInstance().updateName(id, taskname);
                jo.put("success",success);
            }catch (Exception e){
                FRContext.getLogger().error(e.getMessage(),e);
                jo.put("error",e.getMessage());
            }
        }

        jo.write(responseWriter);
        responseWriter.flush();
        responseWriter.close();
    }

    @Override
    public String getCMD() {
        return "es_edit";
    }
}
