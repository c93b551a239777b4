package com.fr.web.core.action;

import com.fr.web.core.ReportSessionIDInfor;

import java.util.Map;

/**
 * The preview before printing on a server printer: the page count and how many server printers there are;
 * the page asks read_print_server_dialog for the printers themselves.
 */
public class ServerPagePreviewDialogAction extends SessionDialogAction {

    public String getCMD() {
        return "server_page_preview_dialog";
    }

    protected String fillAttributes(ReportSessionIDInfor sessionIDInfor, Map attributes) {
        attributes.put("pageCount", new Integer(sessionIDInfor.getPrintPageCount()));
        // Only the length is used here; the printer names are not passed to the page.
        attributes.put("printerCount", new Integer(sessionIDInfor.getServerPrinterNames().length));
        // SessionDialogAction resolves this name under /com/fr/web/core/dialog/.
        return "serverPagePreview.html";
    }
}
