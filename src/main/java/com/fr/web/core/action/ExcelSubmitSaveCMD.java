/*
 * Validates an Excel submit task before it runs and registers a progress entry for it. The id
 * parameter must be a non-negative id of an existing task whose report path can be read from
 * reportlets. Each failed check writes a JSON error and returns early. On success a new
 * SubmitProcess is stored in ExcelSubmitManager.PROCESS_TABLE under a freshly generated id, which
 * is returned as processid and then polled through es_get_process.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import com.fr.json.JSONObject;
import com.fr.web.cluster.ClusterManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitManager;
import com.fr.write.web.excel.ExcelSubmitTask;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;
import com.fr.write.web.excel.SubmitProcess;

import java.io.PrintWriter;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 校验Excel提交任务并登记提交进度
 */
public class ExcelSubmitSaveCMD extends ActionNoSessionCMD {
	
	/**
	 * Created lazily on the first id generation and then shared by every instance, since it is
	 * static.
	 */
	private static Random random = null;
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		// Long.parseLong throws NumberFormatException when id is missing or not a number, so such
		// requests fail before any reply is written.
		long idl = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "id"));

		PrintWriter writer = WebUtils.createPrintWriter(res);
		
		if(idl < 0) {
			JSONObject jo = new JSONObject();
			jo.put("error", "Task id is wrong!");
			jo.write(writer);
			writer.flush();
			writer.close();
			return;
		}
		
		ExcelSubmitTask task = ExcelSubmitTaskDAO.getInstance().findByID(idl);
		
		if(task == null) {
			JSONObject jo = new JSONObject();
			jo.put("error", "No Task found!");
			jo.write(writer);
			writer.flush();
			writer.close();
			return;
		}
		
		Object infor = FRContext.getCurrentEnv().readBean(task.getReportPath(), "reportlets");
		if(infor == null) {
			JSONObject jo = new JSONObject();
			jo.put("error", "No Report found!");
			jo.write(writer);
			writer.flush();
			writer.close();
			return;
		}
		
		String processid = registerProcess(new SubmitProcess(idl, null, null));
		JSONObject jo = new JSONObject();
		jo.put("processid", processid);
		jo.write(writer);

		writer.flush();
		writer.close();
	}

	public String getCMD() {
		return "es_preload";
	}
	
	/**
	 * Keeps generating ids until one is not already a key of the table, so an existing entry is
	 * never overwritten.
	 */
	private synchronized static String registerProcess(SubmitProcess process) {
		String processid = generateProcessId();
		while(ExcelSubmitManager.PROCESS_TABLE.containsKey(processid)) {
			processid = generateProcessId();
		}
		ExcelSubmitManager.PROCESS_TABLE.put(processid, process);
		return processid;
	}

	/**
	 * An id is the current millisecond time, an underscore and a random number from 0 to 999, for
	 * example 1234_56. In a cluster with a named local service that name is prefixed, giving
	 * node1_1234_56.
	 */
	private synchronized static String generateProcessId() {
		if(random == null) {
			random = new Random();
		}
		String prefix = System.currentTimeMillis()+"_"+random.nextInt(1000);
		if(ClusterConfigManager.getInstance().isUseCluster()){
			ClusterService service = ClusterManager.getInstance().getSelfService();
			if(service != null && service.getServiceName() != null){
				return service.getServiceName() + "_" + prefix;
			}
		}
		return prefix;
	}

}
