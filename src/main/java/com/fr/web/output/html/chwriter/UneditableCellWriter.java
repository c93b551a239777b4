package com.fr.web.output.html.chwriter;

import com.fr.form.ui.Widget;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

/**
 * 不可编辑的单元格写出(查看, 分页预览): 只写看得见的单元格的位置, 内容按"预览内容"属性写出,
 * 非编辑器控件(按钮等)自己画, 不再写格值.
 */
public abstract class UneditableCellWriter extends TreeCellWriter {

    /**
     * 画笔(图表, 条形码...)是否直接写成图片
     */
    private boolean painterAsImage;

    /**
     * @param repo           请求信息
     * @param reportIndex    第几个sheet
     * @param reportSettings 报表的页面设置
     * @param painterAsImage 画笔是否直接写成图片
     */
    public UneditableCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings, boolean painterAsImage) {
        super(repo, reportIndex, reportSettings);
        this.painterAsImage = painterAsImage;
    }

    /**
     * 看得见的单元格写出它左上角的坐标, 看不见的不写
     */
    protected ColumnRow getColumnRowOfBox(HtmlWriteCellBox cellBox) {
        // An invisible box gets no position at all. A visible one, merged or not, gets only its
        // top-left column and row, not the htmlID array.
        if (cellBox.isBoxUSELESS()) {
            return null;
        }
        CellElement cell = cellBox.getCell();
        return ColumnRow.valueOf(cell.getColumn(), cell.getRow());
    }

    /**
     * 宽或高为0的单元格看不见
     */
    protected boolean isVisible(HtmlWriteCellBox cellBox) {
        return !cellBox.isBoxUSELESS();
    }

    /**
     * 设了不预览内容的不画; 非编辑器控件(按钮, 树节点按钮...)自己画, 也不画格值
     */
    protected boolean shouldDrawContent(Object val, CellElement cell, Tag valueWraper) {
        // With preview content off, nothing is drawn, whatever the widget.
        if (!cellGUIAttr.isPreviewContent()) {
            return false;
        }
        Widget widget = getWidgetOfCell(cell);
        // Content is drawn for cells with no widget or an editor widget. Non-editor widgets draw
        // themselves.
        return widget == null || widget.isEditor();
    }

    /**
     * Fixed when the writer is built.
     */
    protected boolean painterAsImage() {
        return painterAsImage;
    }
}
