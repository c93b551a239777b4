/*
 * Collects an offline-write payload that the client sends in several pieces for one report
 * session, then acts on it once the final piece arrives. Pieces are appended to the text stored
 * for that session ID in a static map shared by all instances. The request marked as last parses
 * the joined text as JSON and copies its entries into request attributes. It applies any
 * parameters and cell values to the session, then hands the request to the submit, report and
 * export command receivers. Earlier pieces are only stored and answered with an offline-write
 * reply.
 */
package com.fr.web.core.action;

import com.fr.base.OfflineUtils;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.ReportFunctionProcessor;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.Service;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.data.WriteCalCell;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OfflineWriteService implements Service {

    /**
     * Maps session ID to the text received so far; entries persist across requests until a final
     * piece removes them.
     */
    private static Map pendingData = new ConcurrentHashMap();
    private RequestCMDReceiver[] cmdReceivers = new RequestCMDReceiver[]{
            new SubmitCMDReceiver(), new ReportCMDReceiver(), new ExportCMDReceiver()
    };

    public OfflineWriteService() {
    }

    public String actionOP() {
        return "fr_off_write";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID)
        throws Exception {

        recordOfflineWriteFunction();

        ReportSessionIDInfor dat = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // An unknown or expired session gets a timeout error and nothing is buffered or
        // dispatched.
        if (dat == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        String clip = "";
        if (pendingData.containsKey(sessionID)) {
            clip = (String) pendingData.get(sessionID);
        }
        String vlip = WebUtils.getHTTPRequestParameter(req, "dataClip");
        boolean isLast = WebUtils.getHTTPRequestParameter(req, "f_end") != null;
        // Pieces join in arrival order, e.g. stored "{\"a\":" plus "1}" gives "{\"a\":1}".
        clip = clip + vlip;

        //全部获取完成, 提交数据
        if (isLast) {
            // The buffer is dropped before parsing, so malformed JSON still clears it.
            pendingData.remove(sessionID);
            JSONObject json = new JSONObject(clip);

            Iterator keysItr = json.keys();
            while (keysItr.hasNext()) {
                String key = Utils.objectToString(keysItr.next());
                // Each top-level JSON key becomes a request attribute with its value.
                req.setAttribute(key, json.get(key));
            }
            String reportXML = WebUtils.getHTTPRequestParameter(req, "reportXML");
            String parameters = WebUtils.getHTTPRequestParameter(req, "parameters");
            String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
            // Parameters and cell values are applied only when reportXML is non-empty.
            if (StringUtils.isNotEmpty(reportXML)) {
                if (StringUtils.isNotEmpty(parameters)) {
                    json = new JSONObject(parameters);
                    keysItr = json.keys();
                    Map pm = new HashMap();
                    while (keysItr.hasNext()) {
                        String key = Utils.objectToString(keysItr.next());
                        pm.put(key, json.get(key));
                    }
                    dat.apply4Parameters(pm);
                }
                // The offline import command skips writing cell values from reportXML.
                if (!ComparatorUtils.equals(cmd, SubmitCMDReceiver.offlineImportCmd)) {
                    new WriteCalCell().modifyCellElementValue(dat, req, reportXML);
                }
            }

            //分发后续请求
            WebActionsDispatcher.dealForActionCMD(req, res, sessionID, cmdReceivers);
        }
        //分次提交数据
        else {
            // Store the joined text for the next request and reply without dispatching.
            pendingData.put(sessionID, clip);
            PrintWriter writer = WebUtils.createPrintWriter(res);
            OfflineUtils.offlineWrite(req, res, writer, 1);
        }
    }

    /**
     * 离线写模块功能记录
     */
    private void recordOfflineWriteFunction(){
        FunctionProcessor processor = ExtraClassManager.getInstance().getFunctionProcessor();
        // Without a registered processor, usage recording is skipped.
        if (processor == null) {
            return;
        }
        processor.recordFunction(ReportFunctionProcessor.OFFLINE_WRITE);
    }
}
