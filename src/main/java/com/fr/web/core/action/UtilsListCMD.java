package com.fr.web.core.action;

import com.fr.file.DatasourceManager;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;
import java.util.Iterator;

/**
 * The names of the server's table datas, as a JSON array; gs_tabledata_column gives the columns
 * of one of them.
 */
public class UtilsListCMD extends ActionNoSessionCMD {

    public String getCMD() {
        return "gs_tabledata_list";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONArray names = new JSONArray();
        // Names are listed in the order the manager's iterator gives them, and each item is put as
        // it is.
        for (Iterator it = DatasourceManager.getProviderInstance().getTableDataNameIterator(); it.hasNext(); ) {
            names.put(it.next());
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(names.toString());
        writer.flush();
        writer.close();
    }
}
