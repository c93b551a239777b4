package com.fr.web.core.action;

import com.fr.page.ReportPageAttrProvider;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.data.DataAction;
import com.fr.web.output.html.chwriter.CellHtmlWriter;
import com.fr.web.output.html.chwriter.PageCellWriter;
import com.fr.web.output.html.chwriter.ViewCellWriter;

/**
 * 查看报表sheet的html输出: 单元格不可编辑, 冻结取表格分页设置中的冻结行列.
 * 写出的过程(背景, 表格, 悬浮元素, 冻结)见 {@link DataAction#writeECPane}.
 */
public abstract class BaseReportHtmlWriter extends DataAction {

    /**
     * 冻结到的行列, 没有冻结或冻结无效时为null
     */
    protected ColumnRow getFrozenColumnRow(Report rc) {
        if (!(rc instanceof ElementCase)) {
            return null;
        }
        ReportPageAttrProvider attr = ((ElementCase) rc).getReportPageAttr();
        // An invalid freeze point is treated like no freeze, so the sheet is written without
        // frozen rows or columns.
        if (attr == null || attr.getFreezeColumnRow() == null || !ColumnRow.validate(attr.getFreezeColumnRow())) {
            return null;
        }
        return attr.getFreezeColumnRow();
    }

    /**
     * 查看用的单元格写出, 不写编辑器
     */
    protected CellHtmlWriter createCellWriter(Repository pool, int sheetIdx, Report rc) {
        return new PageCellWriter(pool, sheetIdx, ReportUtils.getReportSettings(rc), false);
    }

    /**
     * 悬浮元素按背景层绝对定位, 背景层要相对定位
     */
    protected void decorateBackgroundTag(Tag backgroundTag) {
        backgroundTag.css("position", "relative");
    }

    /**
     * 背景层的大小和表格一样, 并装饰一下背景层
     */
    protected void setBackgroundTagSize(Tag backgroundTag, int maxWidth, int maxHeight) {
        // The size is set before the decoration, so an override of decorateBackgroundTag applies
        // to every sized background.
        super.setBackgroundTagSize(backgroundTag, maxWidth, maxHeight);
        decorateBackgroundTag(backgroundTag);
    }

    /**
     * 加入隐藏的选中边框, 页面脚本用它标出选中的单元格
     */
    protected void miscellaneous(Tag sheetContainer, Repository pool) {
        __write_boder__(sheetContainer, pool, "fD");
    }

    /**
     * 单元格都写出后, 连接树节点按钮的父子关系
     */
    protected void doElse(CellHtmlWriter cw, Calculator c) {
        // Only a ViewCellWriter links tree nodes. Any other cell writer is left as it is.
        if (cw instanceof ViewCellWriter) {
            ((ViewCellWriter) cw).dealWithAllTreeNodeRelation(c);
        }
    }
}
