/*
 * Runs a queued Excel submission ("es_submit"). The "processid" parameter finds a cached
 * SubmitProcess, and the request registers in the submit queue and waits its turn. It then submits
 * the process's book with parameters built from "fr_username" plus the progress tracker. The
 * process is then marked finished and removed from the cache and the queue, and its submit time is
 * recorded. The reply is one JSON object carrying either "error" or "success".
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.report.write.SubmitHelper;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitManager;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;
import com.fr.write.web.excel.SubmitProcess;

import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 提交数据处理
 * 
 * 
 */
public class ExcelSubmitAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "es_submit";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // 获取提交进程ID.
        String sessionID = WebUtils.getHTTPRequestParameter(req, "processid");
        SubmitProcess process = ExcelSubmitManager.getSubmitProcess(sessionID);
        // Both values stay null when no process is cached for the ID, and the branches below check
        // process before using them.
        ProcessPercent processPercent = process == null ? null : process.getProcessPercent();
        String currentThreadID = process == null ? null : String.valueOf(process.getTaskId());

        PrintWriter pw = WebUtils.createPrintWriter(res);

        HashMap map = new HashMap();
        String name = WebUtils.getHTTPRequestParameter(req, "fr_username");
        map.put("fr_username", name);

        // 这里加入排队信息.
        if (process != null) {
            // The queue entry is keyed by the task ID and the process ID, and the finally block
            // below removes it with the same pair.
            ExcelSubmitManager.addTaskQueue(currentThreadID, sessionID);
        }

        // 排队
        boolean aheadInQueue = false;
        // Polls every 500 ms until this entry is at the head of the queue. A null process leaves
        // the loop at once because it never joined the queue.
        do {
            aheadInQueue = process == null || ExcelSubmitManager.isAheadInQueue(currentThreadID, sessionID);

            if (!aheadInQueue) {
                Thread.sleep(500);
            }
        } while (!aheadInQueue);

        if (process == null) {
            JSONObject jo = new JSONObject();
            jo.put("error", "Timeout!");

            jo.write(pw);
        } else if (process.getProcessState() != 2) {
            JSONObject jo = new JSONObject();
            jo.put("error", "Process state is " + process.getProcessStateString() + ", can not do submit!");

            jo.write(pw);
        } else {
            boolean success = true;
            // State 0 is set before the submit, and processPercent is set to stage-1 progress 2,
            // so getPercent reports 66 (2 × 100 / 3) until finer levels are set.
            process.setProcessState(0);
            processPercent.setLevel1Progress(2);
            // The tracker travels in the parameter map under PERCENT_TAG, so the submit can update
            // the progress.
            map.put(ProcessPercent.PERCENT_TAG, processPercent);

            try {
                SubmitHelper.submit(process.getBook(), process.getTemplate(),
                    ReportWebUtils.dealWithReportParameters(process.getTemplate(), map));
            } catch (Exception e) {
                success = false;
                FRContext.getLogger().error(e.getMessage(), e);
            } finally {
                // These steps are in finally, so a failed submit still frees the queue. Without
                // it, requests polling behind this one would loop forever.
                process.setProcessState(4);

                // 去除该缓存
                ExcelSubmitManager.removeSubmitProcess(sessionID);
                // =============== 去除队列信息.
                ExcelSubmitManager.removeTaskQueue(currentThreadID, sessionID);
            }

            try {
                // The submit time is recorded whether or not the submit succeeded. A failure here
                // is only logged and does not change the reply.
                ExcelSubmitTaskDAO.getInstance().updateSubmitTime(process.getTaskId(), new Date());
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }

            JSONObject jo = new JSONObject();
            jo.put("success", success);
            jo.write(pw);
        }
        pw.flush();
        pw.close();
    }

}
