/*
 * Reports the progress of an Excel submission that es_preload registered. The processid parameter
 * is looked up in the shared ExcelSubmitManager.PROCESS_TABLE. The reply is either
 * {"success":true,"process":percent} or an error object when no entry is found.
 */
package com.fr.web.core.action;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitManager;
import com.fr.write.web.excel.SubmitProcess;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 查询Excel提交进度
 */
public class ExcelSubmitCheckCMD extends ActionNoSessionCMD {
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String processid = WebUtils.getHTTPRequestParameter(req, "processid");
		SubmitProcess process = getSubmitProcess(processid);
		PrintWriter writer = WebUtils.createPrintWriter(res);
		JSONObject jo = new JSONObject();
		
		// A missing processid parameter and an id with no entry in the table both yield the same
		// Timeout! error, so a poller cannot tell them apart.
		if(process == null){
			jo.put("error", "Timeout!");
			jo.write(writer);
		} else {
			jo.put("success", true);
			jo.put("process", process.getPercent());
			jo.write(writer);
		}

		writer.flush();
		writer.close();
	}

	@Override
	public String getCMD() {
		return "es_get_process";
	}

	private synchronized static SubmitProcess getSubmitProcess(String processid) throws Exception {
		if(processid == null)
			return null;
		
		return (SubmitProcess) ExcelSubmitManager.PROCESS_TABLE.get(processid);
	}

}
