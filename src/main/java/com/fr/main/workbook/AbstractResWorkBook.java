package com.fr.main.workbook;

import com.fr.base.FRContext;
import com.fr.main.AbstractFineBook;
import com.fr.page.PageSetChainProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.pageset.PageSetChain;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the calculated books. A result book can be written to a stream and read back
 * (export, readStream) in its own xml element (openTag).
 */
public abstract class AbstractResWorkBook extends AbstractFineBook implements ResultWorkBook {

    private Map parameterMap;
    // whether page numbers go on from the previous book when books are shown one after another
    private boolean cumulatePageNumber = true;

    protected AbstractResWorkBook() {
        this(new HashMap());
    }

    /**
     * @param parameterMap the parameters the book was calculated with
     */
    protected AbstractResWorkBook(Map parameterMap) {
        // A null map becomes an empty one; otherwise the given map itself is kept.
        this.parameterMap = parameterMap == null ? new HashMap() : parameterMap;
    }

    public void setCumulatePageNumber(boolean cumulatePageNumber) {
        this.cumulatePageNumber = cumulatePageNumber;
    }

    public ResultReport getResultReport(int index) {
        return (ResultReport) getReport(index);
    }

    /**
     * Adds a sheet; a result sheet learns the book it belongs to.
     */
    public void addReport(String name, Report report) {
        // ResultReport.EMPTY is a single object that any book may hold, so it is never pointed at
        // one book.
        if (report instanceof ResultReport && report != ResultReport.EMPTY) {
            ((ResultReport) report).setResultWorkBook(this);
        }
        addNamedReport(name, report);
    }

    public PageSetChainProvider generateReportPageSet(List paperSettingList) {
        int count = getReportCount();
        PageSetProvider[] pageSets = new PageSetProvider[count];
        for (int i = 0; i < count; i++) {
            ResultReport report = getResultReport(i);
            // A sheet with no paper setting (list null or too short) gets null.
            PaperSettingProvider paper = paperSettingList != null && i < paperSettingList.size()
                    ? (PaperSettingProvider) paperSettingList.get(i) : null;
            // A null sheet gets EMPTY_PAGE, so the chain keeps one page set per sheet, in order.
            pageSets[i] = report == null ? PageSetProvider.EMPTY_PAGE : report.generateReportPageSet(paper);
        }
        return new PageSetChain(pageSets, cumulatePageNumber);
    }

    /**
     * Writes the book to the stream; false when it could not be written.
     */
    public abstract boolean export(OutputStream out) throws Exception;

    /**
     * Reads the book from a stream written by export.
     */
    public abstract void readStream(InputStream in) throws Exception;

    /**
     * The xml element of the book.
     */
    public abstract String openTag();

    /**
     * Writes the content of the book inside its element.
     */
    public abstract void mainContentWriteXML(XMLPrintWriter writer);

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(openTag());
        mainContentWriteXML(writer);
        writer.end();
    }

    /**
     * Reads the sheets of the book: "Report" elements written with their class and name.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && openTag().equals(reader.getTagName())) {
            // the book written inside another element (a sub report result)
            reader.readXMLObject(this);
        } else if (reader.isChildNode() && "Report".equals(reader.getTagName())) {
            String name = reader.getAttrAsString("name", null);
            try {
                // The sheet's class comes from its class attribute. A creation failure is logged
                // and skips the sheet; an instance that is not a Report is skipped without error.
                Object report = reader.getAttrAsClass().newInstance();
                if (report instanceof Report) {
                    // The content is read before addReport, so the sheet joins the book already
                    // filled.
                    reader.readXMLObject((Report) report);
                    addReport(name, (Report) report);
                }
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractResWorkBook cloned = (AbstractResWorkBook) super.clone();
        for (int i = 0; i < cloned.getReportCount(); i++) {
            Report report = cloned.getReport(i);
            // EMPTY is skipped for the same reason as in addReport.
            if (report instanceof ResultReport && report != ResultReport.EMPTY) {
                ((ResultReport) report).setResultWorkBook(cloned);
            }
        }
        return cloned;
    }
}
