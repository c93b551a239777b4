package com.fr.web.core.action;

import com.fr.base.TableData;
import com.fr.data.impl.DBTableData;
import com.fr.file.DatasourceManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The SQL query of the server table data named by the "name" parameter; empty when there is no
 * such database table data.
 */
public class GetSQLCMD extends ActionNoSessionCMD {

    public String getCMD() {
        return "ecp_sql";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        TableData tableData = DatasourceManager.getProviderInstance().getTableData(WebUtils.getHTTPRequestParameter(req, "name"));
        // Table data of any other kind, or no table data under that name, gives "" rather than an
        // error.
        WebUtils.printAsString(res, tableData instanceof DBTableData ? ((DBTableData) tableData).getQuery() : "");
    }
}
