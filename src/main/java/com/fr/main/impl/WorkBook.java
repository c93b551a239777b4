package com.fr.main.impl;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.main.AbstractFineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.mobile.ElementCaseMobileAttr;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.ReportSettings;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;
import com.fr.stable.WriteActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.fun.ReportFitAttrProvider;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;
import com.fr.write.main.WriteRWorkBook;
import com.fr.xml.SynchronizedFrozenColumnRow;
import com.fr.xml.SynchronizedStyleList;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A template (.cpt): its sheets, table datas, parameters and attributes, read from and written to
 * its xml ("WorkBook" element).
 */
public class WorkBook extends AbstractFineBook implements TemplateWorkBook {

    public static final String XML_TAG = "WorkBook";

    private ReportParameterAttr reportParameterAttr;
    /**
     * Starts empty, not null, because getParameters and writeXML use its length directly; every
     * entry must be non-null.
     */
    private Parameter[] parameters = new Parameter[0];
    private String templateID;
    private ColumnRow writeFrozenColumnRow;

    public WorkBook() {
    }

    public void addReport(TemplateReport report) {
        addReport(null, report);
    }

    public void addReport(String name, TemplateReport report) {
        // A null report is ignored; otherwise the sheet learns its book before it is added.
        if (report != null) {
            report.setTemplateWorkBook(this);
            addNamedReport(name, report);
        }
    }

    public void setReport(int index, TemplateReport report) {
        setReport(index, null, report);
    }

    public void setReport(int index, String name, TemplateReport report) {
        // A null report is ignored, so the sheet at index stays as it was.
        if (report != null) {
            report.setTemplateWorkBook(this);
            setNamedReport(index, name, report);
        }
    }

    public int getReportIndex(TemplateReport report) {
        return indexOfReport(report);
    }

    public TemplateReport getTemplateReport(int index) {
        return (TemplateReport) getReport(index);
    }

    public ECReport getElementCaseReport(int index) {
        Report report = getReport(index);
        return report instanceof ECReport ? (ECReport) report : null;
    }

    public WorkSheet getTemplateElementCaseReport(int index) {
        Report report = getReport(index);
        return report instanceof WorkSheet ? (WorkSheet) report : null;
    }

    public boolean isElementCaseBook(int index) {
        Report report = getReport(index);
        return report != null && report.isElementCaseReport();
    }

    public ReportParameterAttr getReportParameterAttr() {
        return reportParameterAttr;
    }

    public void setReportParameterAttr(ReportParameterAttr attr) {
        this.reportParameterAttr = attr;
    }

    /**
     * The parameters of the template: those it declares, then those of its table datas that it
     * does not declare.
     */
    public Parameter[] getParameters() {
        // Declared parameters come first and win over a table data parameter of the same name. For
        // example, declared "a" with table datas giving "a" and "b" yields [a (declared), b].
        List<Parameter> list = new ArrayList<Parameter>(Arrays.asList(parameters));
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < parameters.length; i++) {
            names.add(parameters[i].getName());
        }
        // Table datas are asked for their parameters with this book set as the table data source
        // of the calculator.
        Calculator c = Calculator.createCalculator();
        c.setAttribute(TableDataSource.KEY, this);
        for (Iterator it = getTableDataNameIterator(); it.hasNext(); ) {
            ParameterProvider[] ps = getTableData((String) it.next()).getParameters(c);
            for (int i = 0; ps != null && i < ps.length; i++) {
                // Null entries and unnamed entries are skipped; names.add returns false for a name
                // already taken, so the first table data to name a parameter wins.
                if (ps[i] != null && ps[i].getName() != null && names.add(ps[i].getName())) {
                    list.add(new Parameter(ps[i].getName(), ps[i].getValue()));
                }
            }
        }
        return list.toArray(new Parameter[list.size()]);
    }

    /**
     * The id of the template file; null when it has none.
     */
    public String getTemplateID() {
        return templateID;
    }

    /**
     * Fills in only names the map lacks. A key already present keeps its value, even null, because
     * the check is containsKey and not a null test. A null map does nothing.
     */
    public void apply4Parameters(Map parameterMap) {
        if (parameterMap == null) {
            return;
        }
        Parameter[] all = getParameters();
        for (int i = 0; i < all.length; i++) {
            String name = all[i].getName();
            if (name != null && !parameterMap.containsKey(name)) {
                parameterMap.put(name, all[i].getValue());
            }
        }
    }

    public ResultWorkBook execute(Map parameterMap, Actor actor) {
        return execute(parameterMap, actor, -1);
    }

    public ResultWorkBook execute(Map parameterMap, Actor actor, int index) {
        // Works on a copy, so the defaults added by apply4Parameters never reach the caller's map;
        // a null map becomes an empty one.
        Map parameters = parameterMap == null ? new HashMap() : new HashMap(parameterMap);
        apply4Parameters(parameters);
        // a fill-in session keeps what is filled in on each sheet in this book, so it is given
        // all sheets at once: a sheet computed later would come in a new book without the others
        ResultReport[] results = new WorkBookExecutor(this, parameters, actor).execute(actor instanceof WriteActor ? -1 : index);
        // A fill-in actor gets a WriteRWorkBook; any other actor gets a PageRWorkBook.
        ResultWorkBook book = actor instanceof WriteActor ? new WriteRWorkBook(parameters) : new PageRWorkBook(parameters);
        for (int i = 0; i < results.length; i++) {
            // A sheet that was not calculated (null, e.g. when index picked a single sheet) goes
            // in as ResultReport.EMPTY. This keeps one result sheet per template sheet, with the
            // same index and name.
            book.addReport(getReportName(i), results[i] == null ? ResultReport.EMPTY : results[i]);
        }
        for (Iterator it = getTableDataNameIterator(); it.hasNext(); ) {
            String name = (String) it.next();
            // The result book gets this book's table datas under the same names.
            book.putTableData(name, getTableData(name));
        }
        book.setReportWebAttr(getReportWebAttr());
        book.setReportExportAttr(getReportExportAttr());
        book.setFitAttr(getFitAttr());
        return book;
    }

    /**
     * Reads the template from a stream, emptying the style list of the thread first.
     */
    public void readStream(InputStream in) throws Exception {
        readStream(in, true);
    }

    /**
     * Reads the template from a stream; clearStyles says whether the style list of the thread is
     * emptied first.
     */
    public void readStream(InputStream in, boolean clearStyles) throws Exception {
        if (clearStyles) {
            SynchronizedStyleList.getSynchronizedStyleList().clear();
        }
        // When no reader can be created, the book is left unchanged and no error is raised.
        XMLableReader reader = XMLableReader.createXMLableReader(in);
        if (reader != null) {
            reader.readXMLObject(this);
        }
    }

    /**
     * Writes the template to a stream.
     */
    public boolean export(OutputStream out) throws Exception {
        // a book inside a cell (sub report) is written within this one and shares its styles
        SynchronizedStyleList.getSynchronizedStyleList().clear();
        // Always returns true; a write failure surfaces only as an exception.
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writeXML(writer);
        writer.flush();
        return true;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The root's xmlVersion is set on the reader before any child is read, so the children
            // are read by that version. Without the attribute, the reader's version is left alone.
            String version = reader.getAttrAsString("xmlVersion", null);
            if (version != null) {
                reader.setXmlVersionByString(version);
            }
            return;
        }
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if (XML_TAG.equals(tagName)) {
            // the book written inside another element (a sub report)
            reader.readXMLObject(this);
        } else if ("TableDataMap".equals(tagName)) {
            readTableDataMap(reader);
        } else if ("Report".equals(tagName)) {
            readReport(reader);
        } else if ("ReportWebAttr".equals(tagName)) {
            ReportWebAttr attr = new ReportWebAttr();
            reader.readXMLObject(attr);
            setReportWebAttr(attr);
            // Reading ReportWebAttr may leave a frozen cell in the thread holder, so this must
            // follow that read. Taking it here applies it to sheets already read;
            // writeFrozenColumnRow carries it to sheets read later (readReport).
            applyFrozenColumnRow();
        } else if (ReportParameterAttr.XML_TAG.equals(tagName)) {
            ReportParameterAttr attr = new ReportParameterAttr();
            reader.readXMLObject(attr);
            reportParameterAttr = attr;
        } else if ("Parameters".equals(tagName)) {
            // Replaces the declared parameters rather than adding to them.
            parameters = BaseXMLUtils.readParameters(reader);
        } else if ("StyleList".equals(tagName)) {
            // The styles go into the style list of the thread, not into this book.
            SynchronizedStyleList.getSynchronizedStyleList().deXmlizeStyleList(reader);
        } else if ("TemplateID".equals(tagName)) {
            templateID = reader.getElementValue();
        } else if (ElementCaseMobileAttr.XML_TAG.equals(tagName) || "ElementCaseMobileAttrProvider".equals(tagName)) {
            ElementCaseMobileAttr attr = new ElementCaseMobileAttr();
            reader.readXMLObject(attr);
            setReportMobileAttr(attr);
        } else if (ReportFitAttrProvider.XML_TAG.equals(tagName)) {
            // A fit attribute of any other type is ignored.
            XMLable fit = GeneralXMLTools.readXMLable(reader);
            if (fit instanceof ReportFitAttrProvider) {
                setFitAttr((ReportFitAttrProvider) fit);
            }
        } else {
            // An unknown tag goes to the plugin marks; a tag that matches no mark is skipped
            // without error.
            readAttrMark(reader, tagName);
        }
    }

    private void readTableDataMap(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && "TableData".equals(reader.getTagName())) {
                    String name = reader.getAttrAsString("name", null);
                    XMLable td = GeneralXMLTools.readXMLable(reader);
                    // An entry with no name, or one that is not a TableData, is dropped.
                    if (name != null && td instanceof TableData) {
                        putTableData(name, (TableData) td);
                    }
                }
            }
        });
    }

    private void readReport(XMLableReader reader) {
        String name = reader.getAttrAsString("name", null);
        TemplateReport report;
        try {
            String className = reader.getAttrAsString("class", null);
            // With no class attribute, the sheet is a WorkSheet. A class that is not a
            // TemplateReport skips the element, and a failure to create the instance is logged and
            // skips it too.
            Object created = className == null ? new WorkSheet() : reader.getAttrAsClass().newInstance();
            if (!(created instanceof TemplateReport)) {
                return;
            }
            report = (TemplateReport) created;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return;
        }
        // The sheet knows its book while its own content is read.
        report.setTemplateWorkBook(this);
        reader.readXMLObject(report);
        addReport(name, report);
        // A frozen cell from a ReportWebAttr read earlier also reaches sheets read after it.
        if (writeFrozenColumnRow != null) {
            setWriteFrozenColumnRow(report, writeFrozenColumnRow);
        }
    }

    /**
     * An old template keeps the frozen cell of write pages in its web attribute; it goes to the
     * page settings of the sheets.
     */
    private void applyFrozenColumnRow() {
        ColumnRow frozen = SynchronizedFrozenColumnRow.takeSynchronizedFrozenColumnRow();
        if (frozen == null) {
            return;
        }
        writeFrozenColumnRow = frozen;
        for (int i = 0; i < getReportCount(); i++) {
            setWriteFrozenColumnRow(getReport(i), frozen);
        }
    }

    private void setWriteFrozenColumnRow(Report report, ColumnRow frozen) {
        ReportSettingsProvider settings = report.getReportSettings();
        // The shared default settings object is replaced before being changed; otherwise the
        // frozen cell would reach every sheet still using the default.
        if (settings == ReportSettings.DEFAULTSETTINGS || !(settings instanceof ReportSettings)) {
            settings = new ReportSettings();
            report.setReportSettings(settings);
        }
        ((ReportSettings) settings).setWriteFrozenColumnRow(frozen);
    }

    private void readAttrMark(XMLableReader reader, String tagName) {
        // Only the first mark whose xmlTag matches is used. It is cloned so the registered
        // prototype is never filled with this file's data; a clone failure logs and drops the
        // element.
        List marks = StableFactory.getMarkedObjectsFromCollection(IOFileAttrMark.XML_TAG);
        for (int i = 0; marks != null && i < marks.size(); i++) {
            Object prototype = marks.get(i);
            if (prototype instanceof IOFileAttrMark && tagName.equals(((IOFileAttrMark) prototype).xmlTag())) {
                try {
                    IOFileAttrMark mark = (IOFileAttrMark) ((IOFileAttrMark) prototype).clone();
                    reader.readXMLObject(mark);
                    addAttrMark(mark);
                } catch (CloneNotSupportedException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
                return;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        SynchronizedStyleList styleList = SynchronizedStyleList.getSynchronizedStyleList();
        // the writer puts the xml version on the root element
        writer.startTAG(XML_TAG);
        writer.startTAG("TableDataMap");
        for (Iterator it = getTableDataNameIterator(); it.hasNext(); ) {
            String name = (String) it.next();
            TableData td = getTableData(name);
            // Each table data is written with its class so readTableDataMap can recreate the same
            // type. A null table data here would throw.
            writer.startTAG("TableData").attr("name", name).classAttr(td.getClass());
            td.writeXML(writer);
            writer.end();
        }
        writer.end();
        if (getReportWebAttr() != null) {
            getReportWebAttr().writeXML(writer);
        }
        for (int i = 0; i < getReportCount(); i++) {
            Report report = getReport(i);
            // The class attribute lets readReport create the same sheet type; the name keeps the
            // sheet's name on reading.
            writer.startTAG("Report").classAttr(report.getClass()).attr("name", getReportName(i));
            report.writeXML(writer);
            writer.end();
        }
        // No declared parameters writes nothing, and reading then leaves the array empty.
        if (parameters.length > 0) {
            StableXMLUtils.writeParameters(writer, parameters);
        }
        if (reportParameterAttr != null) {
            reportParameterAttr.writeXML(writer);
        }
        // getReportMobileAttr must not be null here.
        getReportMobileAttr().writeXML(writer);
        if (getFitAttr() instanceof XMLable) {
            GeneralXMLTools.writeXMLable(writer, (XMLable) getFitAttr(), ReportFitAttrProvider.XML_TAG);
        }
        // the styles were collected while the cells were written; they are read back at the end
        styleList.xmlizeStyleList(writer);
        for (Iterator<IOFileAttrMark> it = attrMarkIterator(); it.hasNext(); ) {
            it.next().writeXML(writer);
        }
        // A null id writes no element, so it reads back as null.
        if (templateID != null) {
            writer.startTAG("TemplateID").textNode(templateID).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // The copy's sheets are pointed at the copy, and it gets its own ReportParameterAttr
        // object.
        WorkBook cloned = (WorkBook) super.clone();
        for (int i = 0; i < cloned.getReportCount(); i++) {
            ((TemplateReport) cloned.getReport(i)).setTemplateWorkBook(cloned);
        }
        if (reportParameterAttr != null) {
            cloned.reportParameterAttr = (ReportParameterAttr) reportParameterAttr.clone();
        }
        return cloned;
    }
}
