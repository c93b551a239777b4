/*
 * Writes report HTML in a lighter form when the report has no frozen columns or rows, and falls
 * back to the parent writer otherwise. The output is made through an HTMLStreamWriter:
 * buildContent writes the opening tags, the background div, the table and the float items, and
 * writeCompactContent later writes the end tags.
 */
package com.fr.web.core.action;

import com.fr.report.core.ReportUtils;
import com.fr.report.report.ECReport;
import com.fr.script.Calculator;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.core.HTMLStreamWriter;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.reportcase.AbstractWebReportCase;
import com.fr.web.output.html.chwriter.CellHtmlWriter;

import java.awt.Dimension;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

/**
 * 輕量級的html輸出, 沒有frozen時使用.
 */

public class CompactReportHtmlWriter extends BaseReportHtmlWriter {

    protected void buildContent(PrintWriter writer, HttpServletRequest req,
                                   ECReport ecReport, int pageIndex, Repository repository,
                                   Tag tag, HTMLWriter htmlWriter,
                                   AbstractWebReportCase reportCase,
                                   CellHtmlWriter cellHtmlWriter, int previewType) {
        // Both sizes are clamped to at least 1, so a case with 0 width gives a 1-pixel background
        // rather than an empty one.
        int width = Math.max(reportCase.getColWidth(), 1);
        int height = Math.max(reportCase.getRowHeight(), 1);
        // getHtmlWriterInstance supplies an HTMLStreamWriter, and it has to be enabled before the
        // table is generated through it.
        if(htmlWriter instanceof HTMLStreamWriter){
            ((HTMLStreamWriter)htmlWriter).enable();
        }
        Tag backgroundTag = new Tag("div");
        if(ReportUtils.getReportSettings(ecReport).getBackground() != null){
            BaseHTMLWriterUtils.writeBackground(backgroundTag, ReportUtils.getReportSettings(ecReport).getBackground(), new Dimension(width, height), false, repository);
        }
        setBackgroundTagSize(backgroundTag, width, height);

        tag.writeBegin(writer);
        // The background div is registered as a child of the outer tag, but only the opening tags
        // are written here; the matching end tags come later from writeCompactContent.
        tag.sub(backgroundTag);
        backgroundTag.writeBegin(writer);

        generateTableTag(req, pageIndex, repository, htmlWriter, reportCase, cellHtmlWriter);

        // Float items are placed last, using the same clamped size and the background tag, so they
        // sit over the table inside the background div.
        dealWithFloatItems(ecReport, repository, width, height, backgroundTag, previewType);

    }

    protected void writeContent(PrintWriter out,
                                 ECReport ecReport, int pageIndex,
                                 final int previewType, Repository repository,
                                 Calculator c, Tag bodyTag, final int previewCurrentPage,
                                 CellHtmlWriter cellHtmlWriter) {
        // A null frozen ColumnRow chooses the compact path; any frozen setting defers to the
        // parent writer's full layout.
        if(getFrozenColumnRow(ecReport) == null){
            writeCompactContent(out, repository, c, bodyTag, cellHtmlWriter);
        } else {
            super.writeContent(out, ecReport, pageIndex, previewType, repository, c, bodyTag, previewCurrentPage, cellHtmlWriter);
        }
    }

    private void writeCompactContent(PrintWriter out, Repository repository, Calculator c,
                                     Tag bodyTag, CellHtmlWriter cellHtmlWriter) {
        // Both doElse and miscellaneous must run before anything is written, because they add to
        // bodyTag the child tags that are emitted below.
        doElse(cellHtmlWriter, c);

        // 0. 其他杂项
        miscellaneous(bodyTag, repository);

        // 1. 输出表区域
        Tag tableAreaTag = (Tag) bodyTag.getSubHtmlList().get(0);
        // 把输出表区域内容信息拼上去
        tableAreaTag.writeAllSubTag(out);
        tableAreaTag.writeEnd(out);
        // The table area's children and end tag have already been written, so it is removed here
        // to stop writeAllSubTag from emitting it a second time.
        bodyTag.getSubHtmlList().remove(tableAreaTag);

        bodyTag.writeAllSubTag(out);
        bodyTag.writeEnd(out);
    }

    @Override
    protected HTMLWriter getHtmlWriterInstance(PrintWriter out) {
        return new HTMLStreamWriter(out);    
    }
}
