package com.fr.main;

import com.fr.data.TableDataSource;
import com.fr.io.attr.ReportExportAttr;
import com.fr.report.mobile.ElementCaseMobileAttr;
import com.fr.report.report.Report;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.fun.ReportFitAttrProvider;
import com.fr.stable.script.CalculatorKey;
import com.fr.web.attr.ReportWebAttr;

/**
 * A book of sheets (reports) with its table datas and its web, export and fit attributes.
 */
public interface FineBook extends TableDataSource {

    /**
     * Calculator attribute under which the book being calculated is kept.
     */
    CalculatorKey KEY = CalculatorKey.createKey("FineBook");

    /**
     * Sheet indexes run from 0 to one less than this count.
     */
    int getReportCount();

    Report getReport(int index);

    String getReportName(int index);

    void setReportName(int index, String name);

    /**
     * Whether every sheet of the book is one element case.
     */
    boolean isElementCaseBook();

    ReportExportAttr getReportExportAttr();

    void setReportExportAttr(ReportExportAttr attr);

    ReportWebAttr getReportWebAttr();

    void setReportWebAttr(ReportWebAttr attr);

    ReportFitAttrProvider getFitAttr();

    void setFitAttr(ReportFitAttrProvider fitAttr);

    /**
     * Adds a mark of the template file, replacing the one of the same tag.
     */
    void addAttrMark(IOFileAttrMark attrMark);

    /**
     * The mark of the template file registered under the tag; null when there is none.
     */
    <T extends IOFileAttrMark> T getAttrMark(String tag);

    /**
     * The mobile attribute of the book.
     */
    ElementCaseMobileAttr getReportMobileAttr();

    /**
     * Object.clone is protected; declaring it here lets callers clone a book through the interface
     * without naming its class.
     */
    Object clone() throws CloneNotSupportedException;
}
