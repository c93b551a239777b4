/*
 * Answers "design_get_schema" by reading an XML-described database connection from the request
 * body. It asks the current environment for that connection's table schemas and writes the schema
 * names back to the response as XML.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.data.impl.Connection;
import com.fr.dav.DavXMLUtils;
import com.fr.general.http.HttpClient;
import com.fr.web.core.action.UserContext.UserInfo;

import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DesignGetSchemaAction extends AbstractRemoteDesignCMD {

    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,
                               UserInfo userInfo, Object lastModifyTime) throws Exception {


        InputStream in = HttpClient.getInputStream(req);

        Connection conn = DavXMLUtils.readXMLDatabaseConnection(in);

        String[] schemas = FRContext.getCurrentEnv().getTableSchema(conn);

        OutputStream out = res.getOutputStream();

        DavXMLUtils.writeXMLFileSchema(schemas, out);

        // Flushing before closing sends all of the XML; after the close nothing more can be
        // written to the response.
        out.flush();
        out.close();

    }

    public String getCMD() {
        return "design_get_schema";
    }
}
