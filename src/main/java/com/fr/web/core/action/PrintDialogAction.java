package com.fr.web.core.action;

import com.fr.stable.CodeUtils;
import com.fr.web.core.ReportSessionIDInfor;

import java.util.Map;

/**
 * The print dialog: the page range to print on the server printer.
 */
public class PrintDialogAction extends SessionDialogAction {

    public String getCMD() {
        return "print_dialog";
    }

    protected String fillAttributes(ReportSessionIDInfor sessionIDInfor, Map attributes) {
        // Page count and encoded title for the print template.
        attributes.put("pageCount", new Integer(sessionIDInfor.getPrintPageCount()));
        attributes.put("webTitle", CodeUtils.htmlEncode(sessionIDInfor.getWebTitle()));
        return "print.html";
    }
}
