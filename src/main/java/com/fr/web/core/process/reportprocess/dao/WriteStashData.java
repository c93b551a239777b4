/*
 * Holds one temporary write record identified by user name and report path, along with its table
 * mapping, whose column sizes come from WriteBaseConstant. WriteStashDataManager builds its DAO
 * operator from WriteStashDataJDBCProperties, which registers this mapping. createJSONObject
 * exports the four fields under the same name constants that the mapping uses.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.core.process.reportprocess.WriteBaseConstant;

import java.io.Serializable;
import java.sql.Types;

/**
 * Bean for one record of the FR_WRITE_TEMP_DATA table, keyed by user name and report path.
 */
public class WriteStashData implements Serializable{
	
	private static final long serialVersionUID = -1936359879561620448L;
	/**
	 * Each constant is both a mapped field name and a createJSONObject key.
	 */
	public static String ID = "id";
	public static String USER_NAME = "userName";
	public static String REPORT_PATH = "reportPath";
	public static String DATA = "data";
	
	/**
	 * -1 means the bean has not been given a stored id yet.
	 */
	private long id = -1;
	/**
	 * The default user name is a single space, not an empty string.
	 */
	private String userName = " ";
	private String reportPath = "";
	private String data = "";
	
	/**
	 * Table structure mapping
	 */
	public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
			WriteStashData.class, new Table("FR_WRITE_TEMP_DATA"), new FieldColumnMapper[] {
	                new PrimaryKeyFCMapper(ID,Types.BIGINT, new ColumnSize(WriteBaseConstant.ID_LEN)),
	                new CommonFieldColumnMapper(USER_NAME, Types.VARCHAR, new ColumnSize(WriteBaseConstant.SUB_LEN)),
	                new CommonFieldColumnMapper(REPORT_PATH, Types.VARCHAR, new ColumnSize(WriteBaseConstant.SUB_LEN), false),
	                new CommonFieldColumnMapper(DATA, Types.LONGVARCHAR, new ColumnSize(WriteBaseConstant.DATA_LEN))
	                },
	                (String[][]) null);
	
	public WriteStashData(){
		
	}

	public long getId() {
		return id;
	}
	
	/**
	 * Leaves id at -1 and stores the three arguments exactly as given.
	 */
	public WriteStashData(String userName, String reportPath, String data){
		this.userName = userName;
		this.reportPath = reportPath;
		this.data = data;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Exposes the userName field under the accessor pair getUsername and setUsername.
	 */
	public String getUsername() {
		return userName;
	}

	public void setUsername(String userName) {
		this.userName = userName;
	}

	public String getReportPath() {
		return reportPath;
	}

	public void setReportPath(String reportPath) {
		this.reportPath = reportPath;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
	
    /**
     * The id is written as -1 for a bean that has not been given one.
     */
    public JSONObject createJSONObject() throws JSONException {
    	JSONObject jo = new JSONObject();
    	jo.put(ID, id);
    	jo.put(USER_NAME, userName);
    	jo.put(REPORT_PATH, reportPath);
    	jo.put(DATA, data);
    	return jo;
    }
}
