package com.fr.web.core.action;

import com.fr.general.FRLogManager;
import com.fr.json.JSONObject;
import com.fr.record.DBRecordXManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * fg_record: saves the log records the server keeps in memory into the record tables of the
 * platform database (those not saved yet), where the log reports read them; answers
 * {"saved": count}.
 */
public class LogRecordAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "fg_record";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The count is what saveRecords returns. All the in-memory records are handed to it.
        int saved = DBRecordXManager.saveRecords(FRLogManager.getRecords());
        JSONObject jo = JSONObject.create();
        jo.put("saved", saved);
        WebUtils.printAsJSON(res, jo);
    }
}
