package com.fr.web.output.html;

import com.fr.base.headerfooter.DateHFElement;
import com.fr.base.headerfooter.HFElement;
import com.fr.base.headerfooter.NewLineHFElement;
import com.fr.base.headerfooter.NumberOfPageHFElement;
import com.fr.base.headerfooter.PageNumberHFElement;
import com.fr.base.headerfooter.TextHFElement;
import com.fr.base.headerfooter.TimeHFElement;
import com.fr.page.ClippedPageProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPage;
import com.fr.page.ReportPageProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.html.TextHtml;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.output.html.chwriter.CellHtmlWriter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 把一页报表写成html: 每个被切出的报表块写成一个表格, 可带冻结和页眉页脚.
 */
public class HTMLOutlet {

    private ReportPageProvider page;
    private CellHtmlWriter cellWriter;
    private Repository repo;
    private ColumnRow frozenColumnRow;
    /**
     * Headers and footers are off until setShowHeaderAndFooter(true).
     */
    private boolean showHeaderAndFooter = false;

    public HTMLOutlet(ReportPageProvider page, CellHtmlWriter cellWriter, Repository repo) {
        this.page = page;
        this.cellWriter = cellWriter;
        this.repo = repo;
    }

    /**
     * 冻结到的行列, 为null时不冻结
     */
    public void setFrozenColumnRow(ColumnRow frozenColumnRow) {
        this.frozenColumnRow = frozenColumnRow;
    }

    public void setShowHeaderAndFooter(boolean showHeaderAndFooter) {
        this.showHeaderAndFooter = showHeaderAndFooter;
    }

    /**
     * 写到tag中
     */
    public void out(Tag tag) {
        // The header is written once before all clipped blocks and the footer once after them, not
        // once per block.
        if (showHeaderAndFooter) {
            writeHF(tag, "page-header", getHF(true));
        }
        // Every clipped block of the page becomes its own table, in list order.
        List clippedPages = page.getClippedPageList();
        for (int i = 0; i < clippedPages.size(); i++) {
            ClippedPageProvider cp = (ClippedPageProvider) clippedPages.get(i);
            WebElementReportCase wrc = new WebElementReportCase(toSheet(cp), repo);
            // Only the first block can be frozen, and only with a frozen ColumnRow that passes
            // validate. Every other block, and the first one without valid freezing, is written as
            // a plain table.
            if (i == 0 && frozenColumnRow != null && ColumnRow.validate(frozenColumnRow)) {
                Tag container = new Tag("div").cls("frozen-page").css("position", "relative");
                HTMLWriter.getInstance().writeFrozenContent(container, wrc, frozenColumnRow, cellWriter.getReportIndex(), cellWriter, repo);
                tag.sub(container);
            } else {
                tag.sub(HTMLWriter.getInstance().writeReportToHtml(wrc, cellWriter.getReportIndex(), cellWriter, repo, ""));
            }
        }
        if (showHeaderAndFooter) {
            writeHF(tag, "page-footer", getHF(false));
        }
    }

    /**
     * 被切出的报表块做成一张结果表
     */
    private static PageRWorkSheet toSheet(ClippedPageProvider cp) {
        // The block is rebuilt as a sheet so that the html writer can write it like any report.
        // Widths are set for every column and heights for every row, even for rows without cells.
        PageRWorkSheet sheet = new PageRWorkSheet();
        for (int c = 0; c < cp.getColumnCount(); c++) {
            sheet.setColumnWidth(c, cp.getColumnWidth(c));
        }
        for (int r = 0; r < cp.getRowCount(); r++) {
            sheet.setRowHeight(r, cp.getRowHeight(r));
            // Cells go in row by row; floating elements are added after all rows.
            for (Iterator it = cp.getRow(r); it.hasNext(); ) {
                sheet.addCellElement((CellElement) it.next());
            }
        }
        for (Iterator it = cp.floatIterator(); it.hasNext(); ) {
            sheet.addFloatElement((FloatElement) it.next());
        }
        return sheet;
    }

    private ReportHFProvider getHF(boolean header) {
        // Only a ReportPage with a report has headers and footers. Any other page gives null, and
        // writeHF then writes nothing.
        if (!(page instanceof ReportPage) || ((ReportPage) page).getReport() == null) {
            return null;
        }
        // 0: 所有页
        return header ? ((ReportPage) page).getReport().getHeader(0) : ((ReportPage) page).getReport().getFooter(0);
    }

    private void writeHF(Tag tag, String cls, ReportHFProvider hf) {
        if (hf == null) {
            return;
        }
        // One full-width div holds three parts, left, center and right, each aligned by
        // text-align.
        Tag div = new Tag("div").cls(cls).css("position", "relative").css("width", "100%");
        div.sub(hfPart(hf.getLeftList(), "left"));
        div.sub(hfPart(hf.getCenterList(), "center"));
        div.sub(hfPart(hf.getRightList(), "right"));
        tag.sub(div);
    }

    private Tag hfPart(List elements, String align) {
        StringBuffer sb = new StringBuffer();
        // A null list gives an empty part. Elements of any other type add no text.
        for (int i = 0; elements != null && i < elements.size(); i++) {
            HFElement e = (HFElement) elements.get(i);
            if (e instanceof PageNumberHFElement) {
                // The number of this page; NumberOfPageHFElement gives the total number of pages.
                sb.append(page.getCurrentPageNumber());
            } else if (e instanceof NumberOfPageHFElement) {
                sb.append(page.getTotalPages());
            } else if (e instanceof DateHFElement) {
                // Date and time are those of writing the html, e.g. the pattern yyyy-MM-dd and,
                // below, HH:mm:ss.
                sb.append(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            } else if (e instanceof TimeHFElement) {
                sb.append(new SimpleDateFormat("HH:mm:ss").format(new Date()));
            } else if (e instanceof NewLineHFElement) {
                // Added as a plain newline character inside the text.
                sb.append('\n');
            } else if (e instanceof TextHFElement) {
                sb.append(((TextHFElement) e).getText());
            }
        }
        return new Tag("div").css("text-align", align).sub(new TextHtml(sb.toString()));
    }
}
