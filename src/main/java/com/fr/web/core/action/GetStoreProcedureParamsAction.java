/*
 * Handles the remote-design command "design_get_sp_parameters". It reads three request parameters:
 * the connection name, the procedure script ("__name__") and the parameter declaration
 * ("__default_value__"). The current environment turns these into stored-procedure parameters,
 * which are written back to the designer as XML on the response stream.
 */
package com.fr.web.core.action;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.StoreProcedureParameter;
import com.fr.dav.DavXMLUtils;
import com.fr.stable.ParameterProvider;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取存储过程参数
 *
 *
 */

public class GetStoreProcedureParamsAction extends AbstractRemoteDesignCMD {

	/**
	 * 获取参数，供远程设计器调用.
	 */
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,
			UserInfo userInfo, Object lock) throws Exception {

		Env env = FRContext.getCurrentEnv();

		String connName = WebUtils.getHTTPRequestParameter(req, "connectionName");
		String sp_script = WebUtils.getHTTPRequestParameter(req, "__name__");
		String param_declaration = WebUtils.getHTTPRequestParameter(req, "__default_value__");

		// All three values come from request parameters, unlike StoreProcedureParamsAction, which
		// reads a whole StoreProcedure from the request body.
		StoreProcedureParameter[] paras = env.getStoreProcedureDeclarationParameters(connName, sp_script, param_declaration);
		OutputStream outStream = res.getOutputStream();
		DavXMLUtils.writeXMLFileParameters((ParameterProvider[]) paras, outStream);
		outStream.flush();
		// The stream is closed after writing, so nothing else can be added to this response.
		outStream.close();

	}

	@Override
	public String getCMD() {
		return "design_get_sp_parameters";
	}
}
