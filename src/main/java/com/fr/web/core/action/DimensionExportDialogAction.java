package com.fr.web.core.action;

import com.fr.web.core.ReportSessionIDInfor;

import java.util.Map;

/**
 * The export dialog of an analysed report: the format and the page range to export.
 */
public class DimensionExportDialogAction extends SessionDialogAction {

    public String getCMD() {
        return "dimension_export_dialog";
    }

    protected String fillAttributes(ReportSessionIDInfor sessionIDInfor, Map attributes) {
        // pageCount is put as an Integer for the dimensionExport.html page this method names.
        attributes.put("pageCount", new Integer(sessionIDInfor.getPageCount()));
        return "dimensionExport.html";
    }
}
