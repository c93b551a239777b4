package com.fr.main.workbook;

import com.fr.base.BaseFormula;
import com.fr.base.Style;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * A calculated book shown page by page (also the book of form element cases and of analysis).
 */
public class PageRWorkBook extends AbstractResWorkBook implements PageWorkBook, FormWorkBook, AnalyWorkBook {

    /**
     * Tag returned by openTag, naming the root element this book is written under.
     */
    public static final String XML_TAG = "PageWorkBook";

    public PageRWorkBook() {
    }

    public PageRWorkBook(Map parameterMap) {
        super(parameterMap);
    }

    /**
     * Writes the book as XML to out and flushes it without closing it. Failures throw, so the
     * result is only ever true.
     */
    public boolean export(OutputStream out) throws Exception {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writeXML(writer);
        writer.flush();
        return true;
    }

    public void readStream(InputStream in) throws Exception {
        XMLableReader reader = XMLableReader.createXMLableReader(in);
        // When no reader could be made, the book keeps its sheets. They are dropped only just
        // before new ones are read.
        if (reader != null) {
            removeReports();
            reader.readXMLObject(this);
        }
    }

    /**
     * A page book is not written: each sheet gives the texts of its cells and its formula cells,
     * with no inserted or deleted row.
     */
    public JSONArray parseToJSONArray() throws JSONException {
        JSONArray sheets = JSONArray.create();
        for (int i = 0; i < getReportCount(); i++) {
            Report report = getReport(i);
            JSONObject texts = JSONObject.create();
            JSONObject formulas = JSONObject.create();
            int rowCount = 0;
            // A sheet that is not an element case gives empty texts and formulas and a row count
            // of 0.
            if (report instanceof ElementCase) {
                ElementCase ec = (ElementCase) report;
                rowCount = ec.getRowCount();
                for (Iterator it = ec.cellIterator(); it.hasNext(); ) {
                    CellElement cell = (CellElement) it.next();
                    String key = ColumnRow.valueOf(cell.getColumn(), cell.getRow()).toString();
                    Object value = cell.getValue();
                    // A formula cell is shown by its result and is also marked in the formulas
                    // object under the same key.
                    if (value instanceof BaseFormula) {
                        value = ((BaseFormula) value).getResult();
                        formulas.put(key, true);
                    }
                    texts.put(key, Style.valueToText(value, cell.getStyle().getFormat()));
                }
            }
            JSONObject sheet = JSONObject.create();
            sheet.put("cvs", texts);
            // Always empty, because this book has no inserted or deleted rows.
            sheet.put("irs", JSONArray.create());
            sheet.put("drs", JSONArray.create());
            sheet.put("cvst", formulas);
            sheet.put("rs", rowCount);
            sheets.put(sheet);
        }
        return sheets;
    }

    public String openTag() {
        return XML_TAG;
    }

    /**
     * Each sheet goes into its own Report tag with its class and name, in sheet order.
     */
    public void mainContentWriteXML(XMLPrintWriter writer) {
        for (int i = 0; i < getReportCount(); i++) {
            Report report = getReport(i);
            writer.startTAG("Report").classAttr(report.getClass()).attr("name", getReportName(i));
            report.writeXML(writer);
            writer.end();
        }
    }
}
