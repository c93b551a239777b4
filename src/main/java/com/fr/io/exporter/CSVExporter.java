package com.fr.io.exporter;

import com.fr.base.BaseFormula;
import com.fr.base.Style;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * 导出CSV或文本: 单元格显示的文字一行一行写出, CSV用逗号分隔(必要时加引号),
 * 文本用制表符分隔. 多张报表(或多页)之间空一行. 编码为UTF-8, CSV带BOM以便Excel识别.
 */
public class CSVExporter<T> extends AbstractAppExporter<T> {

    private boolean text;

    /**
     * @param text 为true时导出制表符分隔的文本, 否则导出CSV
     */
    public CSVExporter(boolean text) {
        this.text = text;
    }

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        if (book == null) {
            throw new Exception("Report can not be null!");
        }
        Writer writer = createWriter(out);
        for (int i = 0; i < book.getReportCount(); i++) {
            if (book.getReport(i) instanceof ElementCase) {
                // A blank line goes before every report after the first.
                if (i > 0) {
                    writer.write("\r\n");
                }
                ElementCase report = (ElementCase) book.getReport(i);
                for (int r = 0; r < report.getRowCount(); r++) {
                    writeLine(writer, report.getRow(r));
                }
            }
        }
        writer.flush();
    }

    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        Writer writer = createWriter(out);
        for (int p = 0; hasPage(pageSet, p); p++) {
            ReportPageProvider page = pageSet.getPage(p);
            // Pages get the same blank line between them; the clipped blocks of one page follow
            // each other without a gap.
            if (p > 0) {
                writer.write("\r\n");
            }
            List clippedPages = page.getClippedPageList();
            // A page with no clipped list writes nothing but the separating line.
            for (int k = 0; clippedPages != null && k < clippedPages.size(); k++) {
                ClippedPageProvider clipped = (ClippedPageProvider) clippedPages.get(k);
                for (int r = 0; r < clipped.getRowCount(); r++) {
                    writeLine(writer, clipped.getRow(r));
                }
            }
        }
        writer.flush();
    }

    private Writer createWriter(OutputStream out) throws Exception {
        Writer writer = new OutputStreamWriter(out, "UTF-8");
        if (!text) {
            // The BOM is written for CSV only, so Excel reads the file as UTF-8.
            writer.write('\uFEFF');
        }
        return writer;
    }

    /**
     * 一行的单元格按列写出, 中间空着的列留空
     */
    private void writeLine(Writer writer, Iterator cells) throws Exception {
        // Sorted by column; a second cell in the same column replaces the first.
        TreeMap<Integer, String> line = new TreeMap<Integer, String>();
        while (cells.hasNext()) {
            CellElement ce = (CellElement) cells.next();
            line.put(ce.getColumn(), cellText(ce));
        }
        StringBuilder sb = new StringBuilder();
        int column = 0;
        for (Integer c : line.keySet()) {
            // Separators fill up to the cell's column: cells A at column 1 and B at column 3 give
            // ",A,,B". A row with no cells still writes an empty line.
            for (; column < c; column++) {
                sb.append(separator());
            }
            sb.append(escape(line.get(c)));
        }
        writer.write(sb.append("\r\n").toString());
    }

    private String separator() {
        return text ? "\t" : ",";
    }

    private static String cellText(CellElement ce) {
        Object value = ce.getShowValue();
        if (value instanceof BaseFormula) {
            // Formulas write their computed result.
            value = ((BaseFormula) value).getResult();
        }
        Style style = ce.getStyle();
        String s = Style.valueToText(value, style == null ? null : style.getFormat());
        return s == null ? "" : s;
    }

    private String escape(String s) {
        if (text) {
            // Tabs and line breaks would split the table, so they become spaces. CRLF is replaced
            // first, so it yields one space.
            return s.replace('\t', ' ').replace("\r\n", " ").replace('\n', ' ');
        }
        // Fields with commas, quotes or line breaks are quoted, with inner quotes doubled: a"b
        // becomes "a""b".
        if (s.indexOf(',') >= 0 || s.indexOf('"') >= 0 || s.indexOf('\n') >= 0 || s.indexOf('\r') >= 0) {
            return "\"" + s.replace("\"", "\"\"") + "\"";
        }
        return s;
    }
}
