package com.fr.write.web.excel;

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
import java.util.Date;

/**
 * An Excel submit task: a named import of Excel files into a write report (by its path), with the
 * time it was created and the time its data was last submitted. One record of FR_EXCEL_SUBMIT_TASK.
 */
public class ExcelSubmitTask implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized tasks readable after the class is rebuilt.
     */
    private static final long serialVersionUID = 3461206474730160893L;

    /**
     * These names are used for the column mappings and as the JSON keys.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String REPORT_PATH = "reportPath";
    public static final String CREATE_TIME = "createTime";
    public static final String SUBMIT_TIME = "submitTime";

    /**
     * The id is a BIGINT primary key. Names take up to 255 characters and report paths up to 1024.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
            ExcelSubmitTask.class, new Table("FR_EXCEL_SUBMIT_TASK"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper(ID, Types.BIGINT, new ColumnSize(8)),
            new CommonFieldColumnMapper(NAME, Types.VARCHAR, new ColumnSize(255), false),
            new CommonFieldColumnMapper(REPORT_PATH, Types.VARCHAR, new ColumnSize(1024), false),
            new CommonFieldColumnMapper(CREATE_TIME, Types.TIMESTAMP, new ColumnSize(10)),
            new CommonFieldColumnMapper(SUBMIT_TIME, Types.TIMESTAMP, new ColumnSize(10))});

    /**
     * -1 until the task is saved. deleteByID refuses negative ids, so an unsaved task is never
     * deleted.
     */
    private long id = -1;
    /**
     * Empty strings, not null, so the JSON always has a name and a path.
     */
    private String name = "";
    private String reportPath = "";
    private Date createTime;
    private Date submitTime;

    public ExcelSubmitTask() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The path of the write report, relative to the reportlets folder.
     */
    public String getReportPath() {
        return reportPath;
    }

    public void setReportPath(String reportPath) {
        this.reportPath = reportPath;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public JSONObject createJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put(ID, id);
        jo.put(NAME, name);
        jo.put(REPORT_PATH, reportPath);
        // Times are given as milliseconds since the epoch, or null when unset.
        jo.put(CREATE_TIME, createTime == null ? null : Long.valueOf(createTime.getTime()));
        jo.put(SUBMIT_TIME, submitTime == null ? null : Long.valueOf(submitTime.getTime()));
        return jo;
    }
}
