/*
 * For "write_offline_verify", runs write verification on the session's report and returns the
 * results through offline write mode. With a "reportIndex" parameter only that sheet is verified;
 * otherwise all sheets are, with results collected in one JSON array. An unknown session id adds a
 * single entry, fr_verifyinfo {success:false, info:"Session timeout"}, instead.
 */
package com.fr.web.core.action;

import com.fr.base.OfflineUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 存文件的时候也需要检察是否还有web可写内容
 *
 */
public class ExportCMDReceiver extends ActionNoSessionCMD {

    public String getCMD() {
        return "write_offline_verify";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res,
                          String sessionIDInfo) throws Exception {
        ReportSessionIDInfor info = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionIDInfo);
        boolean sessionValid = true;
        JSONArray ja = new JSONArray();
        if (info == null) {
            sessionValid = false;
        } else {
            String reportIndex = WebUtils.getHTTPRequestParameter(req, "reportIndex");
            if (reportIndex != null) {
                // Integer.parseInt throws NumberFormatException on a non-numeric reportIndex, and
                // that exception propagates out of actionCMD.
                WriteVerifyCMD.verifyReport(req, false, info, Integer.parseInt(reportIndex), ja);
            } else {
                WriteVerifyCMD.verifyAll(req, false, info, ja);
            }
        }
        //session超时的也要做出提示
        if (!sessionValid) {
            JSONObject joAllInfo = new JSONObject();

            JSONObject ji = new JSONObject();
            ji.put("success", false);
            ji.put("info", "Session timeout");
            joAllInfo.put("fr_verifyinfo", ji);
            ja.put(joAllInfo);
        }
        PrintWriter w = WebUtils.createPrintWriter(res);
        //还可以看成是离线写数据的模式
        OfflineUtils.offlineWrite(req, res, w, ja);

    }

}
