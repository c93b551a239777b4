/*
 * Wraps another ResultECReport and forwards header, footer, settings, workbook, recalculation and
 * row or column mapping calls to it. A few calls are answered here instead. It reports itself as
 * an element-case report, returns the target of processWidgetAsImage unchanged and ignores shrink
 * requests. It throws on element iteration and on XML reading or writing.
 */
package com.fr.report.core;

import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.Map;

/**
 * This class represents a report that can be encapsulated.
 * <p/>
 */
public abstract class PackedReport implements ResultECReport {
    private static final long serialVersionUID = -1852168617535607450L;

    /**
     * The wrapped report. The forwarding methods dereference it directly, so it must be set for
     * them to work; only clone tolerates null.
     */
    protected ResultECReport packee;

    public PackedReport(ResultECReport packee) {
        this.packee = packee;
    }

    public ResultReport getPackee() {
        return packee;
    }

    public ReportHFProvider getFooter(int index) {
        return packee.getFooter(index);
    }

    public ReportHFProvider getHeader(int index) {
        return packee.getHeader(index);
    }

    public ReportSettingsProvider getReportSettings() {
        return packee.getReportSettings();
    }

    public FineBook getBook() {
        return packee.getBook();
    }

    public ResultWorkBook getResultWorkBook() {
        return packee.getResultWorkBook();
    }

    public void setFooter(int i, ReportHF footer) {
        packee.setFooter(i, footer);
    }

    public void setHeader(int i, ReportHF header) {
        packee.setHeader(i, header);
    }

    public void setReportSettings(ReportSettingsProvider reportSettings) {
        packee.setReportSettings(reportSettings);
    }

    public void setResultWorkBook(ResultWorkBook book) {
        packee.setResultWorkBook(book);
    }

    /**
     * Recalculation runs entirely on the wrapped report, with src and controller passed through
     * unchanged.
     */
    public void recalculate(Report src, Map controller) {
        packee.recalculate(src, controller);
    }

    public int[] getRowMappingArray() {
        return packee.getRowMappingArray();
    }

    public int[] getColumnMappingArray() {
        return packee.getColumnMappingArray();
    }


    public boolean isElementCaseReport() {
        return true;
    }

    public Iterator iteratorOfElementCase() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public ResultECReport processWidgetAsImage(ResultECReport target) {
        return target;
    }

    public void shrinkToFitPaper(Calculator calculator) {
    }

    /**
     * XML persistence is not supported through the wrapper, and both directions throw.
     */
    public void writeXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }

    public void readXML(XMLableReader reader) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone leaves the copy pointing at the same packee, so that reference is replaced
        // with a clone of the wrapped report.
        PackedReport newReport = (PackedReport) super.clone();
        if (packee != null) {
            newReport.packee = (ResultECReport) this.packee.clone();
        }
        return newReport;
    }

    public void prepare2ShrinkRealWidthOrHeight4Cell(CellElement ce, int widthOrHeight) {
    }
}
