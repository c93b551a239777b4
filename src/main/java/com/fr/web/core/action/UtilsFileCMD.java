/*
 * Returns the columns of a named table data as a JSON array of objects holding the column name as
 * "text" and its index as "value". The data model is created with a null argument. An unknown name
 * gives an empty array.
 */
package com.fr.web.core.action;

import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UtilsFileCMD extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        String tableDataName = WebUtils.getHTTPRequestParameter(req, "name");
        TableData tableData = DatasourceManager.getProviderInstance().getTableData(tableDataName);

        JSONArray columnArray = new JSONArray();
        // Unknown table data leaves dm null and columnCount 0, so the loop is skipped and "[]" is
        // written.
        DataModel dm = tableData == null ? null : tableData.createDataModel(null);
        int columnCount = dm == null ? 0 : dm.getColumnCount();

        for (int i = 0; i < columnCount; i++) {
            String name = dm.getColumnName(i);
            columnArray.put(new JSONObject().put("text", name).put("value", i));
        }
        // The model is released after its column names are read, and only when one was created.
        if (dm != null) {
            dm.release();
        }
        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.print(columnArray.toString());
        pw.flush();
        pw.close();
    }

    @Override
    public String getCMD() {
        return "gs_tabledata_column";
    }
}
