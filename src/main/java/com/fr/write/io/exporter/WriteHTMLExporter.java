package com.fr.write.io.exporter;

import com.fr.base.Style;
import com.fr.io.exporter.AbstractAppExporter;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.stable.CodeUtils;
import com.fr.stable.unit.UNIT;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

/**
 * Exports a write result as a static HTML document: one table per sheet (or per page), each cell
 * with the text it shows; the cells of rows deleted by the user are left empty.
 */
public class WriteHTMLExporter extends AbstractAppExporter {
    /**
     * Dots per inch for turning UNIT widths and heights into CSS px. CSS counts 96px to the inch.
     */
    private static final int RESOLUTION = 96;

    public WriteHTMLExporter() {
    }

    /**
     * Only ElementCase sheets are exported, each as a heading with its encoded name followed by
     * its table. Other reports are skipped.
     */
    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        PrintWriter writer = begin(out);
        for (int i = 0; i < book.getReportCount(); i++) {
            Report report = book.getReport(i);
            if (report instanceof ElementCase) {
                writer.print("<h3>" + CodeUtils.htmlEncode(book.getReportName(i)) + "</h3>");
                writeTable(writer, new CaseGrid((ElementCase) report));
            }
        }
        end(writer);
    }

    /**
     * Null pages and pages without clipped pages are skipped. Every clipped page becomes its own
     * table, without a heading.
     */
    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        PrintWriter writer = begin(out);
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider page = pageSet.getPage(i);
            if (page == null) {
                continue;
            }
            List clipped = page.getClippedPageList();
            for (int j = 0; clipped != null && j < clipped.size(); j++) {
                writeTable(writer, new PageGrid((ClippedPageProvider) clipped.get(j)));
            }
        }
        end(writer);
    }

    private static PrintWriter begin(OutputStream out) throws Exception {
        // The writer encodes in UTF-8, the same charset the meta tag declares; the two must agree.
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
        writer.print("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"></head><body>");
        return writer;
    }

    private static void end(PrintWriter writer) {
        writer.print("</body></html>");
        // The writer is flushed, not closed, so the caller's stream stays open.
        writer.flush();
    }

    private static void writeTable(PrintWriter writer, Grid grid) {
        // With a fixed layout the col widths hold whatever the cell text is.
        writer.print("<table style=\"border-collapse:collapse;table-layout:fixed\"><colgroup>");
        for (int c = 0; c < grid.columnCount(); c++) {
            writer.print("<col style=\"width:" + grid.columnWidth(c).toPixI(RESOLUTION) + "px\">");
        }
        writer.print("</colgroup><tbody>");
        // For each column, the first row no longer covered by a row span from above; 0 means no
        // span. For example, a cell at row 2 with rowspan 3 sets 5, so rows 3 and 4 get no filler
        // there.
        int[] spanned = new int[grid.columnCount()];
        for (int r = 0; r < grid.rowCount(); r++) {
            writer.print("<tr style=\"height:" + grid.rowHeight(r).toPixI(RESOLUTION) + "px\">");
            int col = 0;
            for (Iterator it = grid.row(r); it != null && it.hasNext(); ) {
                Object next = it.next();
                if (!(next instanceof CellElement)) {
                    continue;
                }
                CellElement cell = (CellElement) next;
                // A cell is written only at its first row. If the iterator gives it again on a row
                // it spans, it is skipped here.
                if (cell.getRow() != r) {
                    continue;
                }
                // A deleted cell keeps its place, empty.
                boolean deleted = cell instanceof WriteCellElement && ((WriteCellElement) cell).isDel();
                // Empty columns before the cell get empty cells, except columns a row span from
                // above still covers, which the browser already fills. Columns past the grid width
                // are always filled.
                for (; col < cell.getColumn(); col++) {
                    if (col >= spanned.length || spanned[col] <= r) {
                        writer.print("<td></td>");
                    }
                }
                writer.print("<td");
                // A span of 1 is the HTML default and is left out.
                if (cell.getColumnSpan() > 1) {
                    writer.print(" colspan=\"" + cell.getColumnSpan() + "\"");
                }
                if (cell.getRowSpan() > 1) {
                    writer.print(" rowspan=\"" + cell.getRowSpan() + "\"");
                }
                writer.print(">");
                // A deleted cell still writes its td and spans, so the rows keep their shape.
                if (!deleted) {
                    Style style = cell.getStyle();
                    // The text as the cell's format shows it, HTML-encoded so that <, & and quotes
                    // show as text.
                    writer.print(CodeUtils.htmlEncode(Style.valueToText(cell.getShowValue(), style == null ? null : style.getFormat())));
                }
                writer.print("</td>");
                // Only columns inside the grid are recorded.
                for (int c = cell.getColumn(); c < cell.getColumn() + cell.getColumnSpan() && c < spanned.length; c++) {
                    spanned[c] = r + cell.getRowSpan();
                }
                // max keeps col from moving back when a cell starts left of col. After a cell at
                // column 1 spanning 2, col is 3.
                col = Math.max(col, cell.getColumn() + cell.getColumnSpan());
            }
            writer.print("</tr>");
        }
        writer.print("</tbody></table>");
    }

    /**
     * The rows and columns of a sheet or of a page.
     */
    private interface Grid {
        int columnCount();

        int rowCount();

        UNIT columnWidth(int column);

        UNIT rowHeight(int row);

        /**
         * writeTable reads a null iterator as a row without cells.
         */
        Iterator row(int row);
    }

    /**
     * A whole sheet as one grid.
     */
    private static class CaseGrid implements Grid {
        private ElementCase ec;

        CaseGrid(ElementCase ec) {
            this.ec = ec;
        }

        public int columnCount() {
            return ec.getColumnCount();
        }

        public int rowCount() {
            return ec.getRowCount();
        }

        public UNIT columnWidth(int column) {
            return ec.getColumnWidthList_DEC().get(column);
        }

        public UNIT rowHeight(int row) {
            return ec.getRowHeightList_DEC().get(row);
        }

        public Iterator row(int row) {
            return ec.getRow(row);
        }
    }

    /**
     * One clipped part of a page as one grid.
     */
    private static class PageGrid implements Grid {
        private ClippedPageProvider page;

        PageGrid(ClippedPageProvider page) {
            this.page = page;
        }

        public int columnCount() {
            return page.getColumnCount();
        }

        public int rowCount() {
            return page.getRowCount();
        }

        public UNIT columnWidth(int column) {
            return page.getColumnWidth(column);
        }

        public UNIT rowHeight(int row) {
            return page.getRowHeight(row);
        }

        public Iterator row(int row) {
            return page.getRow(row);
        }
    }
}
