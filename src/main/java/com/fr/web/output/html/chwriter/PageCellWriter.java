package com.fr.web.output.html.chwriter;

import com.fr.form.ui.Widget;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.cell.CellElement;
import com.fr.stable.web.Repository;

/**
 * 分页预览的单元格写出. 打印用的写出不写控件, 图片按打印的方式输出.
 */
public class PageCellWriter extends ViewCellWriter {

    /**
     * Only createPageCellWriterForPrint sets this; the public constructor leaves it false.
     */
    private boolean forPrint = false;

    public PageCellWriter(Repository repo, int reportIndex, ReportSettingsProvider settings, boolean analysis) {
        super(repo, reportIndex, settings, analysis);
    }

    /**
     * 打印预览用的写出
     */
    public static PageCellWriter createPageCellWriterForPrint(Repository repo, int reportIndex, ReportSettingsProvider settings) {
        // A print writer is always built with analysis false.
        PageCellWriter writer = new PageCellWriter(repo, reportIndex, settings, false);
        writer.forPrint = true;
        return writer;
    }

    protected Widget getWidgetOfCell(CellElement cellElement) {
        // When printing, cells get no widget, so no controls are written.
        return forPrint ? null : super.getWidgetOfCell(cellElement);
    }

    protected boolean painterAsImage() {
        // When printing, painters are always written as images; otherwise the parent decides.
        return forPrint || super.painterAsImage();
    }

    /**
     * The cells of a page are analysis cells only in an analysed report; the others show their
     * own show value.
     */
    protected Object getDisplayValue(CellElement ce, Object value) {
        // Only analysis cells go through the parent. Every other cell shows its own show value,
        // and the value passed in is ignored.
        return ce instanceof AnalyCellElement ? super.getDisplayValue(ce, value) : ce.getShowValue();
    }

    public boolean needToDealWithTreeNodeButton(CellElement ce) {
        // Tree node buttons are only handled for analysis cells.
        return ce instanceof AnalyCellElement && super.needToDealWithTreeNodeButton(ce);
    }
}
