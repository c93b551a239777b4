package com.fr.report.report;

import com.fr.main.FineBook;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.core.ReportHF;
import com.fr.stable.xml.XMLable;

import java.util.Iterator;

/**
 * A sheet of a book.
 */
public interface Report extends XMLable {

    /**
     * Calculator attribute under which the report being calculated is kept.
     */
    String KEY = "$Report$";

    /**
     * The book the report belongs to.
     */
    FineBook getBook();

    ReportSettingsProvider getReportSettings();

    void setReportSettings(ReportSettingsProvider reportSettings);

    /**
     * The header of a page scope (every page, first, last, odd or even pages).
     */
    ReportHFProvider getHeader(int scope);

    /**
     * The scope takes the same values as in getHeader.
     */
    void setHeader(int scope, ReportHF header);

    ReportHFProvider getFooter(int scope);

    void setFooter(int scope, ReportHF footer);

    /**
     * Whether the report is one element case (rather than a set of blocks).
     */
    boolean isElementCaseReport();

    /**
     * The element cases of the report.
     */
    Iterator iteratorOfElementCase();

    /**
     * Redeclared so that clone is public here. Callers can then copy any report through this
     * interface instead of Object's protected clone.
     */
    Object clone() throws CloneNotSupportedException;
}
