package com.fr.main;

import com.fr.base.TableData;
import com.fr.io.attr.ReportExportAttr;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.fun.ReportFitAttrProvider;
import com.fr.web.attr.ReportWebAttr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Common part of the books: the named sheets, the table datas, the web, export, fit and mobile
 * attributes and the marks of the template file.
 */
public abstract class AbstractFineBook extends AbstractImportJsCssProvider implements FineBook {

    /**
     * reportNames and reports run side by side: the name at index i belongs to the sheet at index
     * i, and every add and remove below changes both.
     */
    private List<String> reportNames = new ArrayList<String>();
    private List<Report> reports = new ArrayList<Report>();
    private Map<String, TableData> tableDatas = new LinkedHashMap<String, TableData>();
    private Map<String, IOFileAttrMark> attrMarks = new LinkedHashMap<String, IOFileAttrMark>();
    private ReportWebAttr reportWebAttr;
    private ReportExportAttr reportExportAttr;
    private ReportFitAttrProvider fitAttr;

    public int getReportCount() {
        return reports.size();
    }

    /**
     * An index out of range gives null and not an exception; getReportName does the same.
     */
    public Report getReport(int index) {
        return index >= 0 && index < reports.size() ? reports.get(index) : null;
    }

    public String getReportName(int index) {
        return index >= 0 && index < reportNames.size() ? reportNames.get(index) : null;
    }

    public void setReportName(int index, String name) {
        if (index >= 0 && index < reportNames.size()) {
            reportNames.set(index, name);
        }
    }

    /**
     * Compares by identity and not by equals, so an equal copy of a sheet is not found.
     */
    protected int indexOfReport(Report report) {
        for (int i = 0; i < reports.size(); i++) {
            if (reports.get(i) == report) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds a sheet; a missing name becomes "Sheet" followed by its number.
     */
    protected void addNamedReport(String name, Report report) {
        // The number is the count after adding: a book with 2 sheets names the third "Sheet3".
        reportNames.add(name == null ? "Sheet" + (reports.size() + 1) : name);
        reports.add(report);
    }

    protected void setNamedReport(int index, String name, Report report) {
        // An index out of range appends the sheet at the end; a null name keeps the name already
        // at that index.
        if (index >= 0 && index < reports.size()) {
            reports.set(index, report);
            if (name != null) {
                reportNames.set(index, name);
            }
        } else {
            addNamedReport(name, report);
        }
    }

    public void removeReport(int index) {
        if (index >= 0 && index < reports.size()) {
            reports.remove(index);
            reportNames.remove(index);
        }
    }

    public void removeReport(String name) {
        // An unknown name gives -1, which removes nothing; only the first sheet with that name is
        // removed.
        removeReport(reportNames.indexOf(name));
    }

    public void removeReports() {
        reports.clear();
        reportNames.clear();
    }

    /**
     * A book with no sheets counts as an element case book.
     */
    public boolean isElementCaseBook() {
        for (int i = 0; i < reports.size(); i++) {
            if (!reports.get(i).isElementCaseReport()) {
                return false;
            }
        }
        return true;
    }

    public TableData getTableData(String name) {
        return tableDatas.get(name);
    }

    public Iterator getTableDataNameIterator() {
        // Iterates over a copy of the names, so the map may change during the loop, and removing
        // through the iterator leaves the map as it is.
        return new ArrayList<String>(tableDatas.keySet()).iterator();
    }

    public void putTableData(String name, TableData tableData) {
        // Null names and null table datas are ignored; a name already present is replaced and
        // keeps its position.
        if (name != null && tableData != null) {
            tableDatas.put(name, tableData);
        }
    }

    public void removeTableData(String name) {
        tableDatas.remove(name);
    }

    public boolean renameTableData(String oldName, String newName) {
        // Fails when oldName is missing or newName is taken, and so also when a name is renamed to
        // itself.
        if (!tableDatas.containsKey(oldName) || tableDatas.containsKey(newName)) {
            return false;
        }
        // Rebuilds the map so the renamed entry keeps its place in the order.
        Map<String, TableData> renamed = new LinkedHashMap<String, TableData>();
        for (Map.Entry<String, TableData> entry : tableDatas.entrySet()) {
            renamed.put(entry.getKey().equals(oldName) ? newName : entry.getKey(), entry.getValue());
        }
        tableDatas = renamed;
        return true;
    }

    public void clearAllTableData() {
        tableDatas.clear();
    }

    public ReportWebAttr getReportWebAttr() {
        return reportWebAttr;
    }

    public void setReportWebAttr(ReportWebAttr reportWebAttr) {
        this.reportWebAttr = reportWebAttr;
    }

    public ReportExportAttr getReportExportAttr() {
        return reportExportAttr;
    }

    public void setReportExportAttr(ReportExportAttr reportExportAttr) {
        this.reportExportAttr = reportExportAttr;
    }

    public ReportFitAttrProvider getFitAttr() {
        return fitAttr;
    }

    public void setFitAttr(ReportFitAttrProvider fitAttr) {
        this.fitAttr = fitAttr;
    }

    public void addAttrMark(IOFileAttrMark attrMark) {
        if (attrMark != null) {
            // Keyed by xmlTag, so a later mark with the same tag replaces the earlier one.
            attrMarks.put(attrMark.xmlTag(), attrMark);
        }
    }

    public <T extends IOFileAttrMark> T getAttrMark(String tag) {
        // Unchecked cast: asking for the wrong T fails with ClassCastException where the result is
        // assigned.
        return (T) attrMarks.get(tag);
    }

    protected Iterator<IOFileAttrMark> attrMarkIterator() {
        return attrMarks.values().iterator();
    }

    public Object clone() throws CloneNotSupportedException {
        // The web, export, fit and mobile attributes stay shared with the copy.
        AbstractFineBook cloned = (AbstractFineBook) super.clone();
        cloned.reportNames = new ArrayList<String>(reportNames);
        cloned.reports = new ArrayList<Report>();
        for (int i = 0; i < reports.size(); i++) {
            Report report = reports.get(i);
            // the placeholder of a sheet not calculated yet stays the placeholder
            cloned.reports.add(report == ResultReport.EMPTY ? report : (Report) report.clone());
        }
        // The copy gets its own maps, but the table datas and marks in them are the same objects.
        cloned.tableDatas = new LinkedHashMap<String, TableData>(tableDatas);
        cloned.attrMarks = new LinkedHashMap<String, IOFileAttrMark>(attrMarks);
        return cloned;
    }
}
