/*
 * Handles the remote-design command "design_sp_pars". It reads an XML-encoded StoreProcedure from
 * the request body and has the current environment resolve its parameters. The parameters go back
 * as XML on the response output stream.
 */
package com.fr.web.core.action;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.dav.DavXMLUtils;
import com.fr.general.http.HttpClient;
import com.fr.stable.ParameterProvider;
import com.fr.web.core.action.UserContext.UserInfo;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取存储过程参数
 * 
 * 
 */

public class StoreProcedureParamsAction extends AbstractRemoteDesignCMD {

    /**
     * 获取参数，供远程设计器调用.
     * 
     * 
     */
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserInfo userInfo, Object lock) throws Exception {

        // The request body is read as XML, not as form parameters, so the designer must post the
        // serialized procedure.
        StoreProcedure storeProcedure = DavXMLUtils.readXMLStoreProcedure(HttpClient.getInputStream(req));

        ParameterProvider[] paras;
        Env env = FRContext.getCurrentEnv();
        // The resolved parameters come from the current environment, not from the request, so they
        // reflect the server's view of the procedure.
        paras = env.getStoreProcedureParameters(storeProcedure);

        OutputStream outStream = res.getOutputStream();
        DavXMLUtils.writeXMLFileParameters((ParameterProvider[]) paras, outStream);
        outStream.flush();
        // The output stream is closed here, which ends the response after the parameter XML.
        outStream.close();

    }

    @Override
    public String getCMD() {
        return "design_sp_pars";
    }
}
