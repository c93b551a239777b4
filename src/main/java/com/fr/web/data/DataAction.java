/*
 * Renders one report sheet as HTML into a PrintWriter. writeECPane builds a sheet-container div
 * and picks a paged or whole-sheet report case. It writes a script that publishes the page numbers
 * to the client. It then emits either the frozen layout or a background div that holds the clipped
 * cell table and absolutely positioned float elements, and lets subclass hooks add to the
 * container before it is flushed. Subclasses supply the frozen position, the cell writer and the
 * extra hooks, and static helpers emit float elements and four-sided border divs.
 */
package com.fr.web.data;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.cell.FloatElement;
import com.fr.report.core.ReportUtils;
import com.fr.report.fun.HTMLWriterProvider;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.html.TextHtml;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.reportcase.AbstractWebReportCase;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.core.reportcase.WebWriteElementReportCase;
import com.fr.web.output.html.chwriter.CellHtmlWriter;
import com.fr.web.utils.WebUtils;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Writes the HTML content of a report sheet.
 */
public abstract class DataAction {

    private int dataNum = 2;
    /**
     * Added to both the width and the height of the background div in setBackgroundTagSize, so at
     * 0 the box matches the grid size exactly.
     */
    private int minSize = 0;

    /**
     * Get the frozen column row.
     *
     * @param rc The report
     * @return The frozen column row
     */
    protected abstract ColumnRow getFrozenColumnRow(Report rc);

    /**
     * Return the cell writer.
     *
     * @param pool      The repository
     * @param sheetIdx  The sheet index
     * @param rc        The report
     * @return The cell writer
     */
    protected abstract CellHtmlWriter createCellWriter(Repository pool, int sheetIdx, Report rc);

    /**
     * Decorate background tag.
     *
     * @param backgroundTag The background tag
     */
    protected abstract void decorateBackgroundTag(Tag backgroundTag);

    /**
     * Miscellaneous.
     *
     * @param sheetContainer The sheet container
     * @param pool           The repository
     */
    protected abstract void miscellaneous(Tag sheetContainer, Repository pool);

    /**
     * @param req                    The http request
     * @param pw                     The print writer
     * @param report                 The report
     * @param sheetIdx               The sheet index
     * @param pageType               The page type
     * @param pageIndex              The page index
     * @param pool                   The repository
     * @param isSupportDocumentZoom  True if the browser support document zoom
     * @param showAllWidgets         Whether need to show all widgets
     */
    public void writeECPane(HttpServletRequest req, PrintWriter pw, ECReport report, int sheetIdx,
                            String pageType, int pageIndex, Repository pool, boolean isSupportDocumentZoom,
                            boolean showAllWidgets, boolean supportMobileLightHeavyTd) {
        // The calculator, bound to the report, is only handed on to writeContent and so to doElse,
        // which does nothing in this class.
        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(Report.KEY, report);
        Tag sheetContainer = new Tag("div");
        sheetContainer.cls("sheet-container");
        HTMLWriter rc2Html = getHtmlWriterInstance(pw, pool);
        AbstractWebReportCase awrc;
        int totalPage = 0;
        // Only the page type "v" builds a paged case; otherwise totalPage stays 0, and
        // writeWebPage then resets any positive page index to 1 (for example, pageIndex 3 with
        // total 0 is sent as page 1).
        boolean byPage = ComparatorUtils.equals("v", pageType);
        if (byPage) {
            awrc = new WebWriteByPageReportCase(report, pool, pageIndex);
            totalPage = ((WebWriteByPageReportCase) awrc).getTotalPage();
        } else {
            awrc = new WebWriteElementReportCase(report, pool);
        }

        setIsShowWidgets2RepCase(awrc, showAllWidgets);

        int marginLeftPx = 0;
        // 判断浏览器缩放比，调整位置
        if (!isSupportDocumentZoom) {
            // When the browser cannot zoom the document, the report is centred by a left margin;
            // for example, a 800px report in a 1000px browser gives (1000-800)/2 = 100px. A
            // missing browserWidth reads as 0, so no margin is set.
            int repWidth = Math.max(awrc.getColWidth(), 1);
            int browserWidth = WebUtils.getHTTPRequestIntParameter(req, "browserWidth", 0);
            if (repWidth < browserWidth) {
                marginLeftPx = (browserWidth - repWidth) / 2;
                sheetContainer.css("margin-left", marginLeftPx + "px");
            }
        }
        // A non-null frozen position selects the frozen layout below, which never uses
        // buildContent, the background or the float elements.
        ColumnRow frozen = getFrozenColumnRow(report);
        CellHtmlWriter cw = createCellWriter(pool, sheetIdx, report);

        cw.setUseLightHeavyTD(supportMobileLightHeavyTd);

        //写入翻页的描述
        writeWebPage(pw, sheetIdx, pageIndex, totalPage);

        //开始写报表内容
        if (frozen != null) {
            //如果是冻结效果，那么就走这边....
            rc2Html.writeFrozenContent(sheetContainer, awrc, frozen, sheetIdx, cw, pool);
        } else {
            // marginLeftPx is passed on so that float elements, which are positioned absolutely,
            // are shifted left by the same centring amount.
            buildContent(pw, req, report, sheetIdx, pool, sheetContainer, rc2Html, awrc, cw, marginLeftPx);
        }
        // Runs on both the frozen and the plain path, after the content is attached, because it
        // serializes the container.
        writeContent(pw, report, sheetIdx, pageIndex, pool, calculator, sheetContainer, totalPage, cw);
    }

    protected void setIsShowWidgets2RepCase(AbstractWebReportCase awrc, boolean showAllWidgets) {
        if (awrc != null) {
            awrc.setShowWidgets(showAllWidgets);
        }
    }

    /**
     * The order matters: both hooks run before writeHtml, so anything they add to sheetContainer
     * is emitted, while changes made after the write are not.
     */
    protected void writeContent(PrintWriter pw, ECReport report, int sheetIdx, int pageIndex, Repository pool,
                                Calculator calculator, Tag sheetContainer, int totalPage, CellHtmlWriter cw) {
        doElse(cw, calculator);
        miscellaneous(sheetContainer, pool);
        sheetContainer.writeHtml(pw);
    }

    protected void buildContent(PrintWriter pw, HttpServletRequest req, ECReport report, int sheetIdx,
                                Repository pool, Tag sheetContainer, HTMLWriter rc2Html, AbstractWebReportCase awrc, CellHtmlWriter cw, int marginLeftPx) {
        // Clamping to 1 keeps the background dimension at least 1x1 pixel even for an empty grid.
        int maxWidth = Math.max(awrc.getColWidth(), 1);
        int maxHeight = Math.max(awrc.getRowHeight(), 1);
        // 着手处理报表背景

        Tag backgroundTag = new Tag("div");

        // The background image is drawn only when the report settings have one, but the background
        // div is still added and sized in every case.
        if (ReportUtils.getReportSettings(report).getBackground() != null) {
            BaseHTMLWriterUtils.writeBackground(backgroundTag, ReportUtils.getReportSettings(report).getBackground(), new Dimension(maxWidth, maxHeight), false, pool);
        }

        sheetContainer.sub(backgroundTag);
        //写报表内容
        Tag reportContainer = generateTableTag(req, sheetIdx, pool, rc2Html, awrc, cw);
        backgroundTag.sub(reportContainer);
        // The grid width and height are passed by value, so the growth that dealWithFloatItems
        // computes for floats does not reach setBackgroundTagSize; the background is sized from
        // the grid alone.
        dealWithFloatItems(report, pool, maxWidth, maxHeight, backgroundTag, marginLeftPx);
        setBackgroundTagSize(backgroundTag, maxWidth, maxHeight);
    }

    protected Tag generateTableTag(HttpServletRequest req, int sheetIdx, Repository pool, HTMLWriter rc2Html, AbstractWebReportCase awrc, CellHtmlWriter cw) {
        // Clipping applies only when both startRow and endRow are given; if either is missing
        // (-1), the whole grid is rendered.
        int startRow = WebUtils.getHTTPRequestIntParameter(req, "startRow", -1);
        int endRow = WebUtils.getHTTPRequestIntParameter(req, "endRow", -1);
        Tag reportContainer;
        if (startRow != -1 && endRow != -1) {
            String isPage = WebUtils.getHTTPRequestParameter(req, "__cutpage__");
            // With "__cutpage__" set to "v", the requested rows are shifted by the first row of
            // the case. For example, firstRow 20 with rows 25..29 becomes 5..9, giving a rectangle
            // 5 rows high.
            if (ComparatorUtils.equals(isPage, "v")) {
                int firstRow = awrc.getRowByIdx(0);
                startRow -= firstRow;
                endRow -= firstRow;
            }
            reportContainer = rc2Html.clipReport2Html(awrc, new Rectangle(0, startRow, awrc.getColumnCount(), endRow - startRow + 1), sheetIdx, cw, pool);
        } else {
            reportContainer = rc2Html.clipReport2Html(awrc, new Rectangle(0, 0, awrc.getColumnCount(), awrc.getRowCount()), sheetIdx, cw, pool);
        }

        return reportContainer;
    }

    /**
     * 通知客户端翻页的左右信息.
     *
     * @param pw            PrintWriter.
     * @param lgpIdx        sheet num.
     * @param currentPage   当前是第几页.
     * @param reportPageNum 分页的总页数.
     */
    protected void writeWebPage(PrintWriter pw, int lgpIdx, int currentPage, int reportPageNum) {
        // A page index past the total is reset to 1; with totalPage 0, any page above 0 becomes 1.
        if (currentPage > reportPageNum) {
            currentPage = 1;
        }

        StringBuffer sb = new StringBuffer();
        // The script stores the current and total page both on the object returned by _g() and on
        // the entry for this sheet in its lgps array, then deletes the temporary FR._p.
        sb.append("FR._p=_g();");
        sb.append("FR._p.currentPageIndex=").append(currentPage).append(";");
        sb.append("FR._p.reportTotalPage=").append(reportPageNum).append(";");
        sb.append("FR._p.lgps[").append(lgpIdx).append("].currentPageIndex=").append(currentPage).append(";");
        sb.append("FR._p.lgps[").append(lgpIdx).append("].reportTotalPage=").append(reportPageNum).append(";");
        sb.append("delete FR._p;");

        Tag script = new Tag("script");
        script.sub(new TextHtml(sb.toString()));
        script.writeHtml(pw);
    }

    /**
     * deal with float.deal with hyperlink
     *
     * @param r    The report.
     * @param rs   The repos.
     * @param maxw Width
     * @param maxh height
     * @param out  out put.
     */

    public static void dealWithFloatItems(ECReport r, Repository rs, int maxw, int maxh, Tag out) {
        // Same as the overload below with no left margin.
        dealWithFloatItems(r, rs, maxw, maxh, out, 0);
    }

    public static void dealWithFloatItems(ECReport r, Repository rs, int maxw, int maxh, Tag out, int maringLeft) {
        // Each float element becomes an absolutely placed div; one with a non-empty hyperlink
        // group is wrapped in a clickable span.
        Iterator iterator = r.floatIterator();
        while (iterator.hasNext()) {
            FloatElement element = (FloatElement) iterator.next();
            Tag a = null;
            NameJavaScriptGroup group = element.getNameHyperlinkGroup();
            if (group != null && group.size() > 0) {
                a = new Tag("span");

                String content = "{}";
                try {
                    // If the link content cannot be written as JSON, the error is logged and the
                    // handler falls back to the empty object "{}".
                    content = BaseUtils.writeJSLinkContent(group, rs);
                } catch (JSONException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
                a.attr("onclick", "FR.doHyperlink(event ||window.event," + content + ")");
                a.css("cursor", "pointer");
            }

            int x = element.getLeftDistance().toPixI(rs.getResolution());
            int y = element.getTopDistance().toPixI(rs.getResolution());
            // One pixel is added to both size values; for example, a float 100px wide at x=10
            // becomes 101px wide with its right edge at 111.
            int width = element.getWidth().toPixI(rs.getResolution()) + 1;
            int height = element.getHeight().toPixI(rs.getResolution()) + 1;

            // These are local copies of the parameters, so the enlarged extent is not visible to
            // the caller.
            maxw = Math.max(maxw, x + width);
            maxh = Math.max(maxh, y + height);

            Tag floatBG = new Tag("div");
            // Without a hyperlink the div itself is appended to out; with one, the span is
            // appended and the div sits inside it.
            if (a == null) {
                a = floatBG;
            } else {
                a.sub(floatBG);
            }

            out.sub(a);

            floatBG.css("overflow", "hidden");
            floatBG.css("position", "absolute");
            // Only the horizontal position gets the centring margin; top is left unchanged.
            floatBG.css("left", x + maringLeft + "px").css("top", y + "px").css("width", width + "px").css("height", height + "px");
            if (group != null && group.size() > 0) {
                //需要判断如果浮动元素的位置和当前点击位置相同的时候，优先是浮动元素在最上面。这里用个简单的办法来解决。
                floatBG.css("z-index", "20");
            }
            floatBG.sub(element.toTag(rs));
        }
    }


    /**
     * Hook for subclasses, called by writeContent before miscellaneous.
     */
    protected void doElse(CellHtmlWriter cw, Calculator c) {
        //doNothing
    }

    protected void setBackgroundTagSize(Tag backgroundTag, int maxWidth, int maxHeight) {
        backgroundTag.css("width", maxWidth + minSize + "px").css("height", maxHeight + minSize + "px");
    }

    protected HTMLWriter getHtmlWriterInstance(PrintWriter pw) {
        return HTMLWriter.getInstance();
    }

    protected HTMLWriter getHtmlWriterInstance(PrintWriter pw, Repository rp) {
        // The first registered provider whose accept returns true for this repository supplies the
        // writer; the order follows the iteration order of the set. If none accepts, the default
        // singleton is used.
        Set<HTMLWriterProvider> extraHTMLProvider = (Set<HTMLWriterProvider>) (Set) ExtraReportClassManager.getInstance().getArray("HTMLWriterProvider");
        Iterator iterator = extraHTMLProvider.iterator();
        while (iterator.hasNext()) {
            HTMLWriterProvider hp = (HTMLWriterProvider) iterator.next();

            if (hp.accept(rp)) {
                return hp.getWriter();
            }
        }
        return getHtmlWriterInstance(pw);
    }


    /**
     * Appends four divs (top, left, bottom, right) to out, each given the class and id of prefix
     * plus its side name, and each holding a 1x1 empty image.
     */
    public static void __write_boder__(Tag out, Repository rp, String prefix) {
        Tag top = new Tag("div"),
                left = new Tag("div"),
                down = new Tag("div"),
                right = new Tag("div");

        out.sub(top);
        out.sub(left);
        out.sub(down);
        out.sub(right);

        top.cls(prefix + "top");
        left.cls(prefix + "left");
        down.cls(prefix + "bottom");
        right.cls(prefix + "right");

        top.attr("id", prefix + "top");
        left.attr("id", prefix + "left");
        down.attr("id", prefix + "bottom");
        right.attr("id", prefix + "right");

        top.sub(BaseHTMLWriterUtils.createEmptyImageTag4RepoWithoutCheckVml(new Dimension(1, 1), rp));
        left.sub(BaseHTMLWriterUtils.createEmptyImageTag4RepoWithoutCheckVml(new Dimension(1, 1), rp));
        down.sub(BaseHTMLWriterUtils.createEmptyImageTag4RepoWithoutCheckVml(new Dimension(1, 1), rp));
        right.sub(BaseHTMLWriterUtils.createEmptyImageTag4RepoWithoutCheckVml(new Dimension(1, 1), rp));
    }

    /**
     * Appends in order: the "fD" border divs, a hidden absolutely positioned editor div at z-index
     * 4, an editComp div with no class or style, and then the "gl" border divs.
     */
    public static void __write_editor__with_EditComp(Tag out, Repository rp) {
        __write_boder__(out, rp, "fD");

        Tag editor = new Tag("div"),
                editComp = new Tag("div");

        out.sub(editor);
        out.sub(editComp);

        editor.cls("x-editor").css("position", "absolute").css("display", "none").css("z-index", "4").css("padding-left", "0px");

        __write_boder__(out, rp, "gl");
    }
}
