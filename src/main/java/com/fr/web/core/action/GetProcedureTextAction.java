/*
 * Returns the text of a stored procedure as XML for the remote-design command
 * design_get_procedure_text. It reads procedure_name and connectionName from the request and asks
 * the current environment for the text.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.dav.DavXMLUtils;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetProcedureTextAction extends AbstractRemoteDesignCMD{

	/* (non-Javadoc)
	 * @see com.fr.web.core.ActionCMD#getCMD()
	 */
	public String getCMD() {
		return "design_get_procedure_text";
	}

	@Override
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserInfo ui, Object param) throws Exception {
		//存储过程
        String procedureName = WebUtils.getHTTPRequestParameter(req, "procedure_name");
        String con = WebUtils.getHTTPRequestParameter(req, "connectionName");
        String text = FRContext.getCurrentEnv().getProcedureText(con, procedureName);
        // The response stream is closed after the XML is written, so nothing can be added to the
        // response afterwards.
        OutputStream out = res.getOutputStream();
        DavXMLUtils.writeXMLFileProcedureText(text, out);
        out.flush();
        out.close();
	}

}
