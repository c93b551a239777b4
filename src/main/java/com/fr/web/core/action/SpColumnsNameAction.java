/*
 * Lists, as XML for the remote designer, the column names of the first result set of the stored
 * procedure named by the name parameter.
 */
package com.fr.web.core.action;

import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.dav.DavXMLUtils;
import com.fr.file.DatasourceManager;
import com.fr.script.Calculator;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取存储过程第一个结果集的列名.
 *
 */
public class SpColumnsNameAction extends AbstractRemoteDesignCMD {

    @Override
    public String getCMD() {
        return "list_sp_columns_name";
    }

    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserInfo userInfo, Object data) throws Exception {

        String name = WebUtils.getHTTPRequestParameter(req, "name");
        StoreProcedure procedure = (StoreProcedure) DatasourceManager.getProviderInstance().getProcedure(name);

        // Column names come from the first data model, built with a fresh calculator. They are
        // read before release is called on the procedure.
        String[] columnName = procedure.creatDataModel(Calculator.createCalculator())[0].getColumnName();
        procedure.release();

        OutputStream out = res.getOutputStream();
        DavXMLUtils.writeXMLSPColumns(columnName, out);
        out.flush();
        out.close();
    }


}
