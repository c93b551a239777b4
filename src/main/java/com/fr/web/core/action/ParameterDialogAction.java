package com.fr.web.core.action;

import com.fr.base.Utils;
import com.fr.stable.CodeUtils;
import com.fr.web.core.ReportSessionIDInfor;

import java.util.Iterator;
import java.util.Map;

/**
 * The parameter dialog: the parameters the report was executed with, to be changed and sent
 * back with parameters_d.
 */
public class ParameterDialogAction extends SessionDialogAction {

    public String getCMD() {
        return "parameter_dialog";
    }

    protected String fillAttributes(ReportSessionIDInfor sessionIDInfor, Map attributes) {
        // One table row per parameter. The name serves as both label and input name, so the
        // submitted form carries the same names.
        StringBuffer rows = new StringBuffer();
        for (Iterator it = sessionIDInfor.getParameterMap().entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            // Key and value are turned to text and html-encoded before going into the markup.
            String name = CodeUtils.htmlEncode(Utils.objectToString(entry.getKey()));
            rows.append("<tr><td>").append(name).append("</td><td><input name='").append(name).append("' value='").append(CodeUtils.htmlEncode(Utils.objectToString(entry.getValue()))).append("'/></td></tr>");
        }
        // The rows are stored as the StringBuffer itself.
        attributes.put("parameterRows", rows);
        return "parameter.html";
    }
}
