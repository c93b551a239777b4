package com.fr.main;

import com.fr.report.mobile.ElementCaseMobileAttr;
import com.fr.web.ImportJsCssProvider;
import com.fr.web.attr.ReportWebAttr;

/**
 * Base of the books: the javascript and css files a book imports are those of its web attribute;
 * the book keeps its mobile attribute.
 */
public abstract class AbstractImportJsCssProvider implements ImportJsCssProvider, Cloneable {

    private ElementCaseMobileAttr reportMobileAttr;

    public abstract ReportWebAttr getReportWebAttr();

    /**
     * The mobile attribute of the book; a default one when none is set.
     */
    public ElementCaseMobileAttr getReportMobileAttr() {
        // Once made, the default is kept, so changes to it last; after setting null, the next call
        // makes a new default.
        if (reportMobileAttr == null) {
            reportMobileAttr = new ElementCaseMobileAttr();
        }
        return reportMobileAttr;
    }

    public void setReportMobileAttr(ElementCaseMobileAttr reportMobileAttr) {
        this.reportMobileAttr = reportMobileAttr;
    }

    public String[] getJSImport() {
        ReportWebAttr attr = getReportWebAttr();
        // With no web attribute nothing is imported, and an empty array is returned.
        return attr == null ? new String[0] : attr.getJSImport();
    }

    public String[] getCSSImport() {
        ReportWebAttr attr = getReportWebAttr();
        return attr == null ? new String[0] : attr.getCSSImport();
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy: the copy shares the mobile attribute.
        return super.clone();
    }
}
