/*
 * Writes one analysis report sheet as HTML inside a "sheet-container" div, taking one of three
 * paths. Reports with frozen rows or columns go through a web element case and the frozen-content
 * writer. Analysis worksheets are streamed straight to the writer tag by tag. Any other report
 * writes itself through writeHtml. Only the non-streamed paths build the tag tree and write it
 * once at the end, and doElse runs on every path with a calculator bound to the report.
 */
package com.fr.web.core.action;

import com.fr.report.ReportHelper;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.AnalyReport;
import com.fr.report.report.Report;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.TreeHTMLStreamWriter;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.output.html.chwriter.CellHtmlWriter;

import java.io.PrintWriter;

public class AnalysisSheetHtmlWriter extends ViewContentAction {

    @Override
    protected void writeReportContent(PrintWriter pw, AnalyReport analyRep, int reportIndex, Repository repo) {
        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(Report.KEY, analyRep);

        Tag divCtn = new Tag("div");
        divCtn.cls("sheet-container");
        TreeHTMLStreamWriter hw = new TreeHTMLStreamWriter(pw);

        // The frozen check comes first, so a non-null frozen column/row sends even an analysis
        // worksheet down the frozen path.
        ColumnRow fcr = getFrozenColumnRow(analyRep);

        CellHtmlWriter cw = createCellWriter(repo, reportIndex, analyRep);

        //冻结行列时转换成Web处理的表格元素输出
        if (fcr != null) {
            WebElementReportCase ec = new WebElementReportCase((ElementCase) analyRep, repo);

            hw.writeFrozenContent(divCtn, ec, fcr, reportIndex, cw, repo);
            writeFloatElements(ec, repo, divCtn);
        } //如果是分析表格sheet
        else if (analyRep  instanceof AnalysisRWorkSheet) {
            AnalysisRWorkSheet sheet = (AnalysisRWorkSheet) analyRep;
            hw.enable();
            // miscellaneous runs before streaming on this path because writeAnalysisSheet emits
            // divCtn's sub-tags itself; on the other paths it runs after the content is built.
            miscellaneous(divCtn, repo);
            writeAnalysisSheet(sheet, divCtn, hw, cw, reportIndex, repo);
            doElse(cw, calculator);
            // Returns early because the container has already been written; falling through would
            // call miscellaneous again and write divCtn a second time.
            return;
        } else {
            analyRep.writeHtml(divCtn, hw, cw, reportIndex, repo);
        }

        doElse(cw, calculator);

        miscellaneous(divCtn, repo);
        divCtn.writeHtml(pw);
    }

    /**
     * 分析表格sheet的输出
     */
    private void writeAnalysisSheet(AnalysisRWorkSheet sheet, Tag divCtn, TreeHTMLStreamWriter hw, CellHtmlWriter cw, int reportIndex, Repository repo) {
        // The order places the cell table inside the float div, ahead of the floating elements:
        // container begin, float begin, table, float sub-tags, float end, container sub-tags,
        // container end.
        PrintWriter pw = hw.getWriter();
        divCtn.writeBegin(pw);
        //悬浮元素的容器
        Tag divFloat = createFloatTag(sheet, repo);
        divFloat.writeBegin(pw);

        //中间是表的内容
        writeSheetContent(sheet, hw, cw, reportIndex, repo);

        divFloat.writeAllSubTag(pw); //以及float的内容
        divFloat.writeEnd(pw);

        divCtn.writeAllSubTag(pw);
        divCtn.writeEnd(pw);
    }

    /**
     * @param hw        输出writer
     * @param sheet     分析表格
     * @param cw        element cell writer
     * @param reportIndex sheet index
     * @param repo      使用的web资源
     */
    private void writeSheetContent(AnalysisRWorkSheet sheet, TreeHTMLStreamWriter hw, CellHtmlWriter cw,
                                   int reportIndex, Repository repo) {
        WebElementReportCase ec = new WebElementReportCase(sheet, repo);
        hw.writeReportToHtml(ec, reportIndex, cw, repo, "");
    }

    private Tag createFloatTag(AnalysisRWorkSheet sheet, Repository repo) {
        ReportHelper.getColumnWidthList(sheet);
        ReportHelper.getRowHeightList(sheet);
        // Frozen offsets are zero because this path is reached only when the report has no frozen
        // column/row.
        int frozenColumn = 0;

        int frozenRow = 0;
        Tag divFloat = new Tag("div");

        int[] size = ReportHTMLWriterUtils.writeFloatElement(sheet.floatIterator(),
                frozenColumn, frozenRow, divFloat, 0, 0, repo);
        int width  = size[0];
        int height = size[1];

        // Pads the float div 5 pixels beyond the extent returned by writeFloatElement; a returned
        // size of 400 by 300 gives width 405px and height 305px.
        divFloat.css("width", width + 5 + "px").css("height", height + 5 + "px");

        return divFloat;
    }

}
