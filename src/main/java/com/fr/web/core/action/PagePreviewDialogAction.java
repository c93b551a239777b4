package com.fr.web.core.action;

import com.fr.stable.CodeUtils;
import com.fr.web.core.ReportSessionIDInfor;

import java.util.Map;

/**
 * The print preview dialog: the pages of the report, one after another.
 */
public class PagePreviewDialogAction extends SessionDialogAction {

    public String getCMD() {
        return "page_preview_dialog";
    }

    protected String fillAttributes(ReportSessionIDInfor sessionIDInfor, Map attributes) {
        // The print page count, as shown to the preview template.
        attributes.put("pageCount", new Integer(sessionIDInfor.getPrintPageCount()));
        attributes.put("webTitle", CodeUtils.htmlEncode(sessionIDInfor.getWebTitle()));
        return "pagePreview.html";
    }
}
