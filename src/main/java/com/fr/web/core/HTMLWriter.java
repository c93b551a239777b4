package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.output.html.chwriter.CellHtmlWriter;
import com.fr.web.output.html.chwriter.HtmlWriteCellBox;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Writes the cells of a web report case as html tables.
 */
public class HTMLWriter {

    /**
     * @return a writer that builds the tables as tags
     */
    public static HTMLWriter getInstance() {
        return new HTMLWriter();
    }

    /**
     * Writes the cells of the clip as a table.
     *
     * @param wrc         the report case
     * @param clip        the columns (x, width) and rows (y, height) written
     * @param reportIndex the index of the sheet
     * @param cw          the writer of the cells
     * @param repo        the repository of the request
     * @return the table tag
     */
    public Tag clipReport2Html(WebReportCase wrc, Rectangle clip, int reportIndex, CellHtmlWriter cw, Repository repo) {
        // The clip is cut to the size of the case: for example x 5 and width 10 on 8 columns gives
        // lastColumn 8. The same is done for the rows.
        int lastColumn = Math.min(clip.x + clip.width, wrc.getColumnCount());
        int lastRow = Math.min(clip.y + clip.height, wrc.getRowCount());
        int tableWidth = 0;
        for (int c = clip.x; c < lastColumn; c++) {
            tableWidth += wrc.getColumnPixWidth(c);
        }
        Tag table = new Tag("table").cls("x-table").attr("cellspacing", "0").attr("cellpadding", "0")
                .css("table-layout", "fixed").css("border-collapse", "collapse")
                .css("width", tableWidth + "px");
        Tag colgroup = new Tag("colgroup");
        for (int c = clip.x; c < lastColumn; c++) {
            colgroup.sub(new Tag("col").css("width", wrc.getColumnPixWidth(c) + "px"));
        }
        table.sub(colgroup);
        Tag body = new Tag("tbody");
        table.sub(body);
        // The id is used once and cleared before any row is built, so the other clips of a call
        // never get it.
        if (pendingTableID != null && pendingTableID.length() > 0) {
            table.ids(pendingTableID);
        }
        pendingTableID = null;
        beginTable(table, body);

        Calculator calculator = repo.getCalculator();
        List<Tag> rowTags = new ArrayList<Tag>();
        boolean first = true;
        // Rows start at 0 even when clip.y is negative.
        for (int r = Math.max(0, clip.y); r < lastRow; r++) {
            Tag tr = new Tag("tr").attr("tridx", String.valueOf(r)).css("height", wrc.getRowPixHeight(r) + "px");
            // A zero-height row is kept but hidden, so the tridx values stay continuous.
            if (wrc.getRowPixHeight(r) == 0) {
                tr.css("display", "none");
            }
            Iterator cells = wrc.getRow(r);
            while (cells != null && cells.hasNext()) {
                Object next = cells.next();
                if (!(next instanceof CellElement)) {
                    continue;
                }
                CellElement cell = (CellElement) next;
                int column = cell.getColumn();
                // Only cells whose first column lies in the clip are written. A span starting left
                // of the clip is left out even when it reaches into it.
                if (column < clip.x || column >= lastColumn) {
                    continue;
                }
                // Spans are cut at the clip edge and are never below 1. For example, a cell at
                // column 6 spanning 4 columns, with lastColumn 8, gets colSpan 2.
                int colSpan = Math.max(1, Math.min(cell.getColumnSpan(), lastColumn - column));
                int rowSpan = Math.max(1, Math.min(cell.getRowSpan(), lastRow - r));
                Rectangle span = new Rectangle(column, r, colSpan, rowSpan);
                Rectangle bbox = pixelBounds(wrc, clip, span);
                HtmlWriteCellBox box = new HtmlWriteCellBox(cell, CellHtmlWriter.retriveCellElementPositions(cell),
                        bbox.width <= 0 || bbox.height <= 0);
                try {
                    Tag td = cw.cell2Tag(box, wrc, span, bbox, calculator);
                    // Only the first cell that converts without failing gets the first-selected
                    // flag.
                    if (first) {
                        wrc.setFirstSelectedFlag(td);
                        first = false;
                    }
                    tr.sub(td);
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
            // Every row is kept for afterClipFinished, even when the writer has already streamed
            // it.
            rowTags.add(tr);
            writeRow(body, tr);
        }
        afterClipFinished(wrc, clip, repo, rowTags.toArray(new Tag[rowTags.size()]), table, cw);
        return endTable(table);
    }

    /**
     * Called once the rows of a clip are built, before the table is given back; nothing more is
     * done by default.
     *
     * @param tags the row tags, each with its row index as "tridx"
     * @param body the table, whose "tbody" holds the rows
     */
    public void afterClipFinished(WebReportCase reportCase, Rectangle clipBounds, Repository repo, Tag[] tags, Tag body,
                                  CellHtmlWriter cellHtmlWriter) {
    }

    /**
     * Writes the whole report case as a table.
     *
     * @param tableID the id of the table, none when empty
     */
    public Tag writeReportToHtml(WebReportCase wrc, int reportIndex, CellHtmlWriter cw, Repository repo, String tableID) {
        pendingTableID = tableID;
        try {
            // The whole case is written as a single clip starting at column 0, row 0.
            return clipReport2Html(wrc, new Rectangle(0, 0, wrc.getColumnCount(), wrc.getRowCount()), reportIndex, cw, repo);
        } finally {
            // Cleared even when writing fails, so the next call does not inherit the id.
            pendingTableID = null;
        }
    }

    private String pendingTableID;

    /**
     * Writes the report case into four parts around the frozen cell: the corner, the frozen rows,
     * the frozen columns and the scrolling center.
     *
     * @param container the tag the parts are added to
     * @param frozen    the first cell that scrolls
     */
    public void writeFrozenContent(Tag container, WebReportCase wrc, ColumnRow frozen, int reportIndex,
                                   CellHtmlWriter cw, Repository repo) {
        int columns = wrc.getColumnCount();
        int rows = wrc.getRowCount();
        // The frozen cell is clamped into 0..count. For example, frozen column 3 and row 2 put
        // columns 0-2 and rows 0-1 in the corner.
        int fc = Math.max(0, Math.min(frozen.getColumn(), columns));
        int fr = Math.max(0, Math.min(frozen.getRow(), rows));
        int frozenWidth = 0;
        for (int c = 0; c < fc; c++) {
            frozenWidth += wrc.getColumnPixWidth(c);
        }
        int frozenHeight = 0;
        for (int r = 0; r < fr; r++) {
            frozenHeight += wrc.getRowPixHeight(r);
        }
        // Each part is placed by the pixel size of the frozen area. For example, frozen columns 80
        // and 100 px wide put north and center at left 180px. When fc or fr is 0, some parts are
        // empty tables.
        container.sub(frozenPart("frozen-corner", 0, 0,
                clipReport2Html(wrc, new Rectangle(0, 0, fc, fr), reportIndex, cw, repo)));
        container.sub(frozenPart("frozen-north", frozenWidth, 0,
                clipReport2Html(wrc, new Rectangle(fc, 0, columns - fc, fr), reportIndex, cw, repo)));
        container.sub(frozenPart("frozen-west", 0, frozenHeight,
                clipReport2Html(wrc, new Rectangle(0, fr, fc, rows - fr), reportIndex, cw, repo)));
        container.sub(frozenPart("frozen-center", frozenWidth, frozenHeight,
                clipReport2Html(wrc, new Rectangle(fc, fr, columns - fc, rows - fr), reportIndex, cw, repo)));
    }

    private Tag frozenPart(String cls, int left, int top, Tag table) {
        return new Tag("div").cls(cls).css("position", "absolute")
                .css("left", left + "px").css("top", top + "px").sub(table);
    }

    /**
     * x and y are measured from the clip's origin, and width and height are summed over the span.
     * For example, clip.x 2, span.x 4 and span.width 2 with 50px columns give x 100 and width 100.
     */
    private Rectangle pixelBounds(WebReportCase wrc, Rectangle clip, Rectangle span) {
        int x = 0;
        for (int c = clip.x; c < span.x; c++) {
            x += wrc.getColumnPixWidth(c);
        }
        int y = 0;
        for (int r = clip.y; r < span.y; r++) {
            y += wrc.getRowPixHeight(r);
        }
        int width = 0;
        for (int c = span.x; c < span.x + span.width; c++) {
            width += wrc.getColumnPixWidth(c);
        }
        int height = 0;
        for (int r = span.y; r < span.y + span.height; r++) {
            height += wrc.getRowPixHeight(r);
        }
        return new Rectangle(x, y, width, height);
    }

    /**
     * Called before the rows are written; nothing to do when the table is built as tags.
     */
    protected void beginTable(Tag table, Tag body) {
    }

    /**
     * Adds the row to the table body.
     */
    protected void writeRow(Tag body, Tag tr) {
        body.sub(tr);
    }

    /**
     * @return the table once its rows are written
     */
    protected Tag endTable(Tag table) {
        return table;
    }
}
