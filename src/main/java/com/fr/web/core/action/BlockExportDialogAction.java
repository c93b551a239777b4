package com.fr.web.core.action;

import com.fr.web.core.ReportSessionIDInfor;

import java.util.Map;

/**
 * The export dialog of a report with blocks: the format and the report to export.
 */
public class BlockExportDialogAction extends SessionDialogAction {

    public String getCMD() {
        return "block_export_dialog";
    }

    protected String fillAttributes(ReportSessionIDInfor sessionIDInfor, Map attributes) {
        // reportCount is put as an Integer for the blockExport.html page this method names.
        attributes.put("reportCount", new Integer(sessionIDInfor.getReportCount()));
        return "blockExport.html";
    }
}
