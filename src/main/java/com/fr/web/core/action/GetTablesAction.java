/*
 * Lists tables for the remote-design command design_get_tables. The database connection arrives as
 * XML in the request body, the schema and table type come from request parameters, and the
 * resulting TableProcedure array is written back as XML.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.dav.DavXMLUtils;
import com.fr.general.http.HttpClient;
import com.fr.stable.StringUtils;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetTablesAction extends AbstractRemoteDesignCMD {

	/* (non-Javadoc)
	 * @see com.fr.web.core.ActionCMD#getCMD()
	 */
	public String getCMD() {
        return "design_get_tables";
    }
	
	@Override
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserInfo ui, Object param) throws Exception {
    //提取Connection
        Connection conn = DavXMLUtils.readXMLDatabaseConnection(HttpClient.getInputStream(req));
        String schema = WebUtils.getHTTPRequestParameter(req, "__dbschema__");
        String tableType = WebUtils.getHTTPRequestParameter(req, "__type__");

        // Blank type or schema values become null; for example, a __type__ of "  " is passed as
        // null. Non-blank values are passed exactly as received.
        TableProcedure[] data = FRContext.getCurrentEnv().getTableProcedure(conn, StringUtils.isBlank(tableType) ? null : tableType, StringUtils.isBlank(schema) ? null : schema);
        OutputStream out = res.getOutputStream();
        DavXMLUtils.writeXMLFileSQLTable(data, out);
        out.flush();
        out.close();
    }
}
