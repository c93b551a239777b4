/*
 * Writes, as XML for the remote designer, the modification record of either the data connections
 * or the server datasets, chosen by the type parameter.
 */
package com.fr.web.core.action;

import com.fr.base.ModifiedTable;
import com.fr.dav.DavXMLUtils;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取数据连接或服务器数据集的修改记录.
 *
 */
public class ModifiedTablesAction extends AbstractRemoteDesignCMD {
    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserInfo userInfo, Object data) throws Exception {
        ModifiedTable modified = null;
        String type = WebUtils.getHTTPRequestParameter(req, "type");
        // Only the exact value CONNECTION selects connections. Any other value, including a
        // missing parameter, selects the server dataset record.
        if (ComparatorUtils.equals(type, "CONNECTION")) {
            modified = DatasourceManager.getProviderInstance().getConnectionTotalModifiedtables();
        } else {
            modified = DatasourceManager.getProviderInstance().getTableDataTotalModifiedTable();
        }
        // The XML goes to the raw output stream, which is flushed and closed once writing is done.
        OutputStream out = res.getOutputStream();
        DavXMLUtils.writeXMLModifiedTables(modified, out);
        out.flush();
        out.close();
    }

    @Override
    public String getCMD() {
        return "get_datasource_modified_tables";
    }
}
