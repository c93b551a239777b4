package com.fr.page;

import com.fr.base.BaseFormula;
import com.fr.base.FRContext;
import com.fr.base.Margin;
import com.fr.base.Style;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.PresentValueElem;
import com.fr.report.report.ResultECReport;
import com.fr.stable.html.Tag;
import com.fr.stable.html.TextHtml;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.web.output.json.cell.PageCellValueBuildAction;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 分页后的一页: 一张纸, 上面放着报表被切出的若干块.
 */
public class ReportPage implements ReportPageProvider {

    /**
     * Pixels per inch, kept until deriveResolution makes a copy with another value.
     */
    private static final int DEFAULT_RESOLUTION = 96;

    protected ResultECReport report;
    protected ReportSettingsProvider reportSettings;
    private int resolution = DEFAULT_RESOLUTION;
    private List clippedPageList = new ArrayList();

    private int currentPageNumber;
    private int totalPages;
    private int bsCurrentPageNumber;
    private int bsTotalPageNumber;

    /**
     * @param report            报表
     * @param currentPageNumber 页码, 从1开始
     * @param x                 列方向第几页
     * @param y                 行方向第几页
     * @param reportSettings    这一页的页面设置
     */
    public ReportPage(ResultECReport report, int currentPageNumber, int x, int y, ReportSettingsProvider reportSettings) {
        this.report = report;
        this.currentPageNumber = currentPageNumber;
        // bsCurrentPageNumber starts equal to currentPageNumber; setCurrentPageNumber does not
        // change it afterwards.
        this.bsCurrentPageNumber = currentPageNumber;
        this.reportSettings = reportSettings;
    }

    public void addClippedPage(ClippedPageProvider clippedPage) {
        clippedPageList.add(clippedPage);
    }

    public List getClippedPageList() {
        return clippedPageList;
    }

    public ResultECReport getReport() {
        return report;
    }

    public ReportPageProvider deriveResolution(int resolution) {
        // The same resolution returns this page itself. Any other gives a copy, so the original
        // keeps its resolution. If cloning fails, the original is returned.
        if (resolution == this.resolution) {
            return this;
        }
        try {
            ReportPage page = (ReportPage) clone();
            page.resolution = resolution;
            return page;
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return this;
        }
    }

    public ReportSettingsProvider getReportSettings() {
        return reportSettings;
    }

    public PaperSettingProvider getPaperSetting() {
        return reportSettings == null ? null : reportSettings.getPaperSetting();
    }

    public ReportPageAttrProvider getReportPageAttr() {
        return report == null ? null : report.getReportPageAttr();
    }

    /**
     * 纸宽, 横向时是纸张的高
     */
    public UNIT getPaperWidth() {
        PaperSettingProvider ps = getPaperSetting();
        if (ps == null || ps.getPaperSize() == null) {
            // Without a paper size, the page is as big as its content.
            return getContentUnitWidth();
        }
        // In landscape, the page width is the paper height.
        return ps.getOrientation() == PaperSettingProvider.LANDSCAPE ? ps.getPaperSize().getHeight() : ps.getPaperSize().getWidth();
    }

    public UNIT getPaperHeight() {
        PaperSettingProvider ps = getPaperSetting();
        if (ps == null || ps.getPaperSize() == null) {
            return getContentUnitHeight();
        }
        return ps.getOrientation() == PaperSettingProvider.LANDSCAPE ? ps.getPaperSize().getWidth() : ps.getPaperSize().getHeight();
    }

    private Margin getMargin() {
        PaperSettingProvider ps = getPaperSetting();
        return ps == null ? null : ps.getMargin();
    }

    /**
     * Takes the widest clipped page, because clipped pages are stacked downward from the same left
     * edge.
     */
    private UNIT getContentUnitWidth() {
        UNIT w = UNIT.ZERO;
        for (int i = 0; i < clippedPageList.size(); i++) {
            ClippedPageProvider cp = (ClippedPageProvider) clippedPageList.get(i);
            UNIT cw = UNIT.ZERO;
            for (int c = 0; c < cp.getColumnCount(); c++) {
                cw = cw.add(cp.getColumnWidth(c));
            }
            if (cw.toFU() > w.toFU()) {
                w = cw;
            }
        }
        return w;
    }

    /**
     * Adds up the heights of all clipped pages, matching how paint stacks them.
     */
    private UNIT getContentUnitHeight() {
        UNIT h = UNIT.ZERO;
        for (int i = 0; i < clippedPageList.size(); i++) {
            ClippedPageProvider cp = (ClippedPageProvider) clippedPageList.get(i);
            for (int r = 0; r < cp.getRowCount(); r++) {
                h = h.add(cp.getRowHeight(r));
            }
        }
        return h;
    }

    public int getWebPageWidth() {
        return getPaperWidth().toPixI(resolution);
    }

    public int getWebPageHeight() {
        return getPaperHeight().toPixI(resolution);
    }

    public int getContentWidth() {
        return getContentUnitWidth().toPixI(resolution);
    }

    public int getContentHeight() {
        return getContentUnitHeight().toPixI(resolution);
    }

    public int getCurrentPageNumber() {
        return currentPageNumber;
    }

    public void setCurrentPageNumber(int currentPageNumber) {
        this.currentPageNumber = currentPageNumber;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void setBsCurrentPageNumber(int bsCurrentPageNumber) {
        this.bsCurrentPageNumber = bsCurrentPageNumber;
    }

    public void setBsTotalPageNumber(int bsTotalPageNumber) {
        this.bsTotalPageNumber = bsTotalPageNumber;
    }

    public Image toImage() {
        return toImage(true, false);
    }

    /**
     * 把页画成图片
     */
    public Image toImage(boolean withPaper, boolean transparent) {
        // At least 1 pixel each way, since BufferedImage rejects a zero size; an empty page
        // becomes 1 by 1.
        int width = Math.max(1, withPaper ? getWebPageWidth() : getContentWidth());
        int height = Math.max(1, withPaper ? getWebPageHeight() : getContentHeight());
        BufferedImage image = new BufferedImage(width, height,
                transparent ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // An opaque image is filled white first. A transparent one stays clear wherever nothing is
        // drawn.
        if (!transparent) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);
        }
        paint(g, withPaper);
        g.dispose();
        return image;
    }

    /**
     * 把页画到g上: 每个单元格画出背景, 内容和边框
     *
     * @param withPaper 是否留出页边距
     */
    public void paint(Graphics2D g, boolean withPaper) {
        int left = 0;
        int top = 0;
        Margin margin = getMargin();
        // Margins offset the drawing only when withPaper is set. top then grows by each clipped
        // page's height, so the next one starts below it.
        if (withPaper && margin != null) {
            left = margin.getLeft().toPixI(resolution);
            top = margin.getTop().toPixI(resolution);
        }
        for (int i = 0; i < clippedPageList.size(); i++) {
            ClippedPageProvider cp = (ClippedPageProvider) clippedPageList.get(i);
            paintClippedPage(g, cp, left, top);
            for (int r = 0; r < cp.getRowCount(); r++) {
                top += cp.getRowHeight(r).toPixI(resolution);
            }
        }
    }

    private void paintClippedPage(Graphics2D g, ClippedPageProvider cp, int left, int top) {
        int[] xs = positions(cp, true);
        int[] ys = positions(cp, false);
        for (int r = 0; r < cp.getRowCount(); r++) {
            for (Iterator it = cp.getRow(r); it.hasNext(); ) {
                CellElement ce = (CellElement) it.next();
                // Cell row and column are page-local, so they index the edge arrays directly.
                int cx = left + xs[ce.getColumn()];
                int cy = top + ys[ce.getRow()];
                // A span past the page end is clamped to the last edge. Example: with edges {0,
                // 10, 30}, a cell at column 1 with span 3 gets 30 - 10 = 20 pixels.
                int cw = xs[Math.min(ce.getColumn() + ce.getColumnSpan(), xs.length - 1)] - xs[ce.getColumn()];
                int ch = ys[Math.min(ce.getRow() + ce.getRowSpan(), ys.length - 1)] - ys[ce.getRow()];
                // Cells of zero width or height are not drawn.
                if (cw <= 0 || ch <= 0) {
                    continue;
                }
                Style style = ce.getStyle() == null ? Style.getInstance() : ce.getStyle();
                Object value = ce.getValue();
                // The present value, when set, is shown instead of the stored value, and a formula
                // is shown by its result.
                if (ce instanceof PresentValueElem && ((PresentValueElem) ce).getPresentValue() != null) {
                    value = ((PresentValueElem) ce).getPresentValue();
                }
                if (value instanceof BaseFormula) {
                    value = ((BaseFormula) value).getResult();
                }
                Shape oldClip = g.getClip();
                // Background and content are clipped to the cell. The clip is then cleared so the
                // border may reach past the cell, and the translation and the caller's clip are
                // restored afterwards.
                g.translate(cx, cy);
                g.clipRect(0, 0, cw, ch);
                Style.paintBackground(g, style, cw, ch);
                Style.paintContent(g, value, style, cw, ch, resolution);
                g.setClip(null);
                Style.paintBorder(g, style, cw, ch);
                g.translate(-cx, -cy);
                g.setClip(oldClip);
            }
        }
    }

    /**
     * Pixel edges of the columns or rows: count + 1 of them, each size rounded separately.
     * Example: widths of 10 and 20 pixels give {0, 10, 30}.
     */
    private int[] positions(ClippedPageProvider cp, boolean column) {
        int count = column ? cp.getColumnCount() : cp.getRowCount();
        int[] pos = new int[count + 1];
        for (int i = 0; i < count; i++) {
            UNIT u = column ? cp.getColumnWidth(i) : cp.getRowHeight(i);
            pos[i + 1] = pos[i] + u.toPixI(resolution);
        }
        return pos;
    }

    /**
     * 页的内容: 页码, 大小, 以及每个单元格的位置和值(PageCellValueBuildAction写出)
     */
    public JSONObject toJSONObject(Repository repo) throws Exception {
        // Each clipped page gives one entry in pages, with its column widths, row heights and
        // cells in pixels at this resolution.
        JSONObject jo = new JSONObject();
        jo.put("currentPageNumber", currentPageNumber);
        jo.put("totalPages", totalPages);
        jo.put("width", getWebPageWidth());
        jo.put("height", getWebPageHeight());
        JSONArray pages = new JSONArray();
        PageCellValueBuildAction valueAction = new PageCellValueBuildAction();
        for (int i = 0; i < clippedPageList.size(); i++) {
            ClippedPageProvider cp = (ClippedPageProvider) clippedPageList.get(i);
            JSONObject page = new JSONObject();
            JSONArray widths = new JSONArray();
            for (int c = 0; c < cp.getColumnCount(); c++) {
                widths.put(cp.getColumnWidth(c).toPixI(resolution));
            }
            JSONArray heights = new JSONArray();
            JSONArray cells = new JSONArray();
            for (int r = 0; r < cp.getRowCount(); r++) {
                heights.put(cp.getRowHeight(r).toPixI(resolution));
                for (Iterator it = cp.getRow(r); it.hasNext(); ) {
                    CellElement ce = (CellElement) it.next();
                    JSONObject cell = new JSONObject();
                    // Positions and spans are page-local, taken from the clipped copy.
                    cell.put("col", ce.getColumn());
                    cell.put("row", ce.getRow());
                    cell.put("colspan", ce.getColumnSpan());
                    cell.put("rowspan", ce.getRowSpan());
                    // One action is reused for all cells and is initialised again before each
                    // cell's value is written.
                    valueAction.init(ce, report, repo);
                    valueAction.buildDataTo(null, cell);
                    cells.put(cell);
                }
            }
            page.put("columnWidths", widths);
            page.put("rowHeights", heights);
            page.put("cells", cells);
            pages.put(page);
        }
        jo.put("pages", pages);
        return jo;
    }

    /**
     * 告诉客户端当前页码和总页数
     */
    public void writeScriptForWebPage(PrintWriter writer) {
        // The page number and total are set through a temporary FR._p, which the script deletes
        // afterwards.
        StringBuffer sb = new StringBuffer();
        sb.append("FR._p=_g();");
        sb.append("FR._p.currentPageIndex=").append(currentPageNumber).append(";");
        sb.append("FR._p.reportTotalPage=").append(totalPages).append(";");
        sb.append("delete FR._p;");
        Tag script = new Tag("script");
        script.sub(new TextHtml(sb.toString()));
        script.writeHtml(writer);
    }

    public Object clone() throws CloneNotSupportedException {
        ReportPage cloned = (ReportPage) super.clone();
        // The list is copied so that pages added to the copy leave the original alone; the clipped
        // pages themselves are shared.
        cloned.clippedPageList = new ArrayList(clippedPageList);
        return cloned;
    }
}
