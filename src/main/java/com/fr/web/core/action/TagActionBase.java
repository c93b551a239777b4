package com.fr.web.core.action;

import com.fr.page.ReportSettingsProvider;
import com.fr.report.report.AnalyReport;
import com.fr.report.report.ResultReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.output.html.chwriter.CellHtmlWriter;
import com.fr.web.output.html.chwriter.ViewCellWriter;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 以html标签输出分析sheet内容的命令的基类
 */
public abstract class TagActionBase {

    /**
     * 输出请求的sheet(参数reportIndex, 默认第一个)的html内容
     *
     * @param req         请求
     * @param res         响应
     * @param sessIDInfor 报表会话
     * @throws Exception 输出出错
     */
    protected void execute(HttpServletRequest req, HttpServletResponse res, ReportSessionIDInfor sessIDInfor) throws Exception {
        // A missing reportIndex means the first sheet.
        int reportIndex = WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0);
        // An index out of range gives null, which fails the check below just like a sheet that is
        // not an analysis sheet.
        ResultReport report = reportIndex >= 0 && reportIndex < sessIDInfor.getReportCount() ? sessIDInfor.getReport2Show(reportIndex) : null;
        if (!(report instanceof AnalyReport)) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Report index " + reportIndex + " is not an analysis sheet.");
            return;
        }
        Repository repo = new ReportRepositoryDeal(req, sessIDInfor, 96);
        PrintWriter pw = WebUtils.createPrintWriter(res);
        // Other code that synchronizes on the same session waits until the whole sheet content is
        // written.
        synchronized (sessIDInfor) {
            writeReportContent(pw, (AnalyReport) report, reportIndex, repo);
        }
        // The writer is flushed and closed only after the session lock is released.
        pw.flush();
        pw.close();
    }

    /**
     * 输出sheet的内容, 由分析sheet的html输出(AnalysisSheetHtmlWriter)写出
     *
     * @param pw          输出
     * @param analyRep    分析sheet
     * @param reportIndex sheet序号
     * @param repo        web资源
     */
    protected void writeReportContent(PrintWriter pw, AnalyReport analyRep, int reportIndex, Repository repo) {
        new AnalysisSheetHtmlWriter().writeReportContent(pw, analyRep, reportIndex, repo);
    }

    /**
     * sheet设置的冻结行列, 没有时为null
     */
    protected ColumnRow getFrozenColumnRow(AnalyReport analyRep) {
        ReportSettingsProvider settings = analyRep.getReportSettings();
        // Both missing settings and a missing frozen cell give null.
        if (settings == null || settings.getWriteFrozenColumnRow() == null) {
            return null;
        }
        ColumnRow cr = settings.getWriteFrozenColumnRow();
        return ColumnRow.valueOf(cr.column, cr.row);
    }

    /**
     * 分析sheet的单元格输出: 显示分析属性的查看方式
     */
    protected CellHtmlWriter createCellWriter(Repository repo, int reportIndex, AnalyReport analyRep) {
        return new ViewCellWriter(repo, reportIndex, analyRep.getReportSettings(), true);
    }

    /**
     * 把悬浮元素输出到容器中
     */
    protected void writeFloatElements(WebElementReportCase ec, Repository repo, Tag divCtn) {
        Tag divFloat = new Tag("div");
        // Float elements are placed from the origin 0,0. The returned array holds the width and
        // then the height, which size the container.
        int[] size = ReportHTMLWriterUtils.writeFloatElement(ec.getPackee().floatIterator(), 0, 0, divFloat, 0, 0, repo);
        divFloat.css("width", size[0] + "px").css("height", size[1] + "px");
        divCtn.sub(divFloat);
    }

    /**
     * 单元格都输出后的处理: 连接树节点按钮的父子关系
     */
    protected void doElse(CellHtmlWriter cw, Calculator calculator) {
        // Only a ViewCellWriter has tree nodes to link. Other writers are left as they are.
        if (cw instanceof ViewCellWriter) {
            ((ViewCellWriter) cw).dealWithAllTreeNodeRelation(calculator);
        }
    }

    /**
     * 其他杂项, 子类在容器中加入需要的元素
     */
    protected void miscellaneous(Tag tag, Repository repo) {
    }

    /**
     * 在容器中加入隐藏的选中边框元素, 页面脚本用它标出选中的单元格
     *
     * @param tag  容器
     * @param repo web资源
     * @param cls  边框元素的class
     */
    protected void __write_boder__(Tag tag, Repository repo, String cls) {
        tag.sub(new Tag("div").cls(cls).css("display", "none"));
    }
}
