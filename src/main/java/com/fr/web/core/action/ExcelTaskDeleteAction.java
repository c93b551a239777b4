/*
 * Handles the "es_del" command, which deletes Excel submit tasks by ID and replies with a JSON
 * object. The object holds either "success": true or an "error" message.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcelTaskDeleteAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String ids = WebUtils.getHTTPRequestParameter(req, "ids");
        JSONObject resultJo = new JSONObject();
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // ids is expected as a bracketed, comma-separated list such as "[3,5]". A null value, or a
        // trimmed value of two characters or fewer such as "[]", is rejected.
        if (ids == null || ids.trim().length() <= 2) {
            resultJo.put("error", "ids is null");
        } else {
            // The first and last characters are cut off, so "[3,5]" becomes "3,5" and splits into
            // "3" and "5".
            String idStr = ids.substring(1, ids.length() - 1);
            String[] idList = idStr.split(",");
            if (idList.length <= 0) {
                resultJo.put("error", "ids is null");
            } else {
                try {
                    boolean success = true;
                    for (int i = 0; i < idList.length; i++) {
                        String id = idList[i];
                        // An ID that is not a plain number, such as " 5" with a space, makes
                        // parseLong throw; its message goes into "error" through the catch below.
                        long ID = Long.parseLong(id);
                        success = ExcelSubmitTaskDAO.getInstance().deleteByID(ID);
                        // Deletion stops at the first ID the DAO fails to delete, and any tasks
                        // already deleted stay deleted.
                        if (!success) {
                            break;
                        }
                    }

                    if (!success) {
                        resultJo.put("error", "Do delete task failed!");
                    } else {
                        resultJo.put("success", true);
                    }
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                    resultJo.put("error", e.getMessage());
                }
            }
        }

        resultJo.write(writer);
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "es_del";
    }
}
