/*
 * Holds one stashed data record identified by user id, task id and report path, plus the table
 * mapping that the DAO layer in StashDataDAO uses to store it. The field name constants link the
 * three places that address a record by name: the column mapping, the JSON export in
 * createJSONObject and the query maps built by StashDataDAO.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.Serializable;
import java.sql.Types;

/**
 * Bean for one record of the FR_PROCESS_STASH_DATA table.
 */
public class StashData implements Serializable{
	private static final long serialVersionUID = 5415746019721257028L;
	/**
	 * Field names
	 */
	public static String TASK_ID = "taskId";
	public static String USER_ID = "userId";
	public static String REPORT_PATH = "reportPath";
	public static String DATA = "data";
	
	/**
	 * -1 marks a bean with no stored id; StashDataDAO.deleteByID and updateData return false for
	 * any id below zero.
	 */
	private long id = -1;
	private long userId = -1;
	private long taskId = -1;
	private String reportPath = "";
	private String data = "";
	
	/**
	 * Table structure mapping
	 */
	public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
	        StashData.class, new Table("FR_PROCESS_STASH_DATA"), new FieldColumnMapper[]{
	                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(WriteBaseConstant.ID_LEN)),
	                new CommonFieldColumnMapper(TASK_ID, Types.BIGINT, new ColumnSize(WriteBaseConstant.ID_LEN), false),
	                new CommonFieldColumnMapper(USER_ID, Types.BIGINT, new ColumnSize(WriteBaseConstant.ID_LEN), false),
	                new CommonFieldColumnMapper(REPORT_PATH, Types.VARCHAR, new ColumnSize(WriteBaseConstant.NAME_LEN), false),
	                new CommonFieldColumnMapper(DATA, Types.LONGVARCHAR, new ColumnSize(WriteBaseConstant.DATA_LEN), false)},
	                new String[][]{{TASK_ID, USER_ID}}, null);
	
	public StashData(){
		
	}
	
	/**
	 * Leaves id at -1, which is how StashDataDAO.saveOrUpdate builds a bean for a new row.
	 */
	public StashData(long userId, long taskId, String reportPath, String data){
		this.userId = userId;
		this.taskId = taskId;
		this.reportPath = reportPath;
		this.data = data;
	}
	
	public StashData(JSONObject jo){
		
	}
	
	public String getData() {
    	return data;
    }

	public void setData(String data) {
    	this.data = data;
    }
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public long getUserId() {
		return userId;
	}
	
	public void setUserId(long userId) {
		this.userId = userId;
	}
	
	public long getTaskId() {
		return taskId;
	}
	
	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}
	
	public String getReportPath() {
		return reportPath;
	}
	
	public void setReportPath(String reportPath) {
		this.reportPath = reportPath;
	}
	
	/**
	 * The id key is the literal "id" rather than a constant; the other four keys are the field
	 * name constants above.
	 */
	public JSONObject createJSONObject() throws JSONException {
		JSONObject jo  = new JSONObject();
		
		jo.put("id", id);
		jo.put(USER_ID, userId);
		jo.put(TASK_ID, taskId);
		jo.put(REPORT_PATH, reportPath);
		jo.put(DATA, data);
		
		return jo;
	}
}
