package com.fr.main.impl;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.AbstractImportJsCssProvider;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.mobile.ElementCaseMobileAttr;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.fun.ReportFitAttrProvider;
import com.fr.web.attr.ReportWebAttr;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * A template standing for another one: every call goes to the template it delegates to; with
 * none, it is an empty template.
 */
public abstract class AbstractTemplateWorkBookDelegate extends AbstractImportJsCssProvider implements TemplateWorkBook {

    /**
     * The template the calls go to; null when it cannot be had.
     */
    protected abstract TemplateWorkBook getDelegate();

    private TemplateWorkBook delegate() {
        // getDelegate is asked again on every call, so each call goes to whatever template it
        // returns at that moment.
        TemplateWorkBook book = getDelegate();
        // With no delegate, each call goes to a new WorkBook made for that call, so nothing
        // written through this object is kept: putTableData followed by getTableData gives null.
        return book == null ? new WorkBook() : book;
    }

    public void addReport(TemplateReport report) {
        delegate().addReport(report);
    }

    public void addReport(String name, TemplateReport report) {
        delegate().addReport(name, report);
    }

    public void setReport(int index, TemplateReport report) {
        delegate().setReport(index, report);
    }

    public void setReport(int index, String name, TemplateReport report) {
        delegate().setReport(index, name, report);
    }

    public void removeReport(String name) {
        delegate().removeReport(name);
    }

    public void removeReport(int index) {
        delegate().removeReport(index);
    }

    public void removeReports() {
        delegate().removeReports();
    }

    public int getReportIndex(TemplateReport report) {
        return delegate().getReportIndex(report);
    }

    public TemplateReport getTemplateReport(int index) {
        return delegate().getTemplateReport(index);
    }

    public ECReport getElementCaseReport(int index) {
        return delegate().getElementCaseReport(index);
    }

    public WorkSheet getTemplateElementCaseReport(int index) {
        return delegate().getTemplateElementCaseReport(index);
    }

    public boolean isElementCaseBook(int index) {
        return delegate().isElementCaseBook(index);
    }

    public ReportParameterAttr getReportParameterAttr() {
        return delegate().getReportParameterAttr();
    }

    public void setReportParameterAttr(ReportParameterAttr attr) {
        delegate().setReportParameterAttr(attr);
    }

    public Parameter[] getParameters() {
        return delegate().getParameters();
    }

    public void apply4Parameters(Map parameterMap) {
        delegate().apply4Parameters(parameterMap);
    }

    public ResultWorkBook execute(Map parameterMap, Actor actor) {
        return delegate().execute(parameterMap, actor);
    }

    public ResultWorkBook execute(Map parameterMap, Actor actor, int index) {
        return delegate().execute(parameterMap, actor, index);
    }

    /**
     * With no delegate this gives 0 and makes no WorkBook.
     */
    public int getReportCount() {
        TemplateWorkBook book = getDelegate();
        return book == null ? 0 : book.getReportCount();
    }

    public Report getReport(int index) {
        return delegate().getReport(index);
    }

    public String getReportName(int index) {
        return delegate().getReportName(index);
    }

    public void setReportName(int index, String name) {
        delegate().setReportName(index, name);
    }

    public boolean isElementCaseBook() {
        return delegate().isElementCaseBook();
    }

    public ReportExportAttr getReportExportAttr() {
        return delegate().getReportExportAttr();
    }

    public void setReportExportAttr(ReportExportAttr attr) {
        delegate().setReportExportAttr(attr);
    }

    public ReportWebAttr getReportWebAttr() {
        // With no delegate this gives null, so getJSImport and getCSSImport give empty arrays.
        TemplateWorkBook book = getDelegate();
        return book == null ? null : book.getReportWebAttr();
    }

    public void setReportWebAttr(ReportWebAttr attr) {
        delegate().setReportWebAttr(attr);
    }

    public ReportFitAttrProvider getFitAttr() {
        return delegate().getFitAttr();
    }

    public void setFitAttr(ReportFitAttrProvider fitAttr) {
        delegate().setFitAttr(fitAttr);
    }

    /**
     * Read from the delegate, not from the field kept by AbstractImportJsCssProvider.
     */
    public ElementCaseMobileAttr getReportMobileAttr() {
        return delegate().getReportMobileAttr();
    }

    public void addAttrMark(IOFileAttrMark attrMark) {
        delegate().addAttrMark(attrMark);
    }

    public <T extends IOFileAttrMark> T getAttrMark(String tag) {
        // Passes the caller's T through to the delegate.
        return delegate().<T>getAttrMark(tag);
    }

    public TableData getTableData(String name) {
        return delegate().getTableData(name);
    }

    public Iterator getTableDataNameIterator() {
        TemplateWorkBook book = getDelegate();
        // With no delegate this gives an empty iterator and makes no WorkBook.
        return book == null ? Collections.emptyList().iterator() : book.getTableDataNameIterator();
    }

    public void putTableData(String name, TableData tableData) {
        delegate().putTableData(name, tableData);
    }

    public void removeTableData(String name) {
        delegate().removeTableData(name);
    }

    public boolean renameTableData(String oldName, String newName) {
        return delegate().renameTableData(oldName, newName);
    }

    public void clearAllTableData() {
        delegate().clearAllTableData();
    }
}
