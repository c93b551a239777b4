/*
 * Renders form cells to HTML: a cell with a widget gets the widget's JSON config and size as
 * attributes on resTag, while a cell without one keeps its normal content. processWidget fills a
 * blank value from the report parameters, marks tree toggle buttons that have no children,
 * registers their child list, and then writes the config.
 */
package com.fr.web.output.html.chwriter;

import com.fr.base.FRContext;
import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FormCellElement;
import com.fr.report.web.button.form.TreeNodeToggleButton;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;

import java.util.Map;

public class FormCellWriter extends TreeCellWriter {
    private String fType = null;

    public FormCellWriter(Repository repo, int reportIndex, ReportSettingsProvider pro) {
        super(repo, reportIndex, pro);

        this.reportIndex = reportIndex;
    }

    protected ColumnRow getColumnRowOfBox(HtmlWriteCellBox box) {
        CellElement ce = box.getCell();
        return ColumnRow.valueOf(ce.getColumn(), ce.getRow());
    }


    protected boolean isVisible(HtmlWriteCellBox box) {
        // Only the height is checked, so a zero-height cell is hidden whatever its width.
        return this.cellHeight > 0;
    }

    protected boolean shouldDrawContent(Object val, CellElement ce, Tag localTag) {
        // Content is drawn only for cells without a widget; widget cells are shown through the
        // config written in processWidget.
        return getWidgetOfCell(ce) == null;
    }

    protected Widget getWidgetOfCell(CellElement ce) {
        return ((FormCellElement) ce).getWidget();
    }

    protected void processWidget(WebReportCase wrc, CellElement ce, Widget widget, Object value, ColumnRow cr, Calculator cal) {
        String name = widget.getWidgetName();

        // A null or blank-string value is replaced by the report parameter stored under the
        // widget's name, but only when that name is not blank and the stored entry is not null.
        if ((value == null || (value instanceof String && StringUtils.isBlank((String) value))) && StringUtils.isNotBlank(name)) {
            Map valueMap = repo.getReportParameterMap();
            if (valueMap != null && valueMap.get(name) != null) {
                value = valueMap.get(name);
            }
        }

        //判断当前托树扭有没有子节点，没有则添加"no-child"样式
        if (widget instanceof TreeNodeToggleButton && !hasChild((TreeNodeToggleButton) widget)) {
            this.resTag.cls("no-child");
        }

        //处理树节点响应
        if (widget instanceof TreeNodeToggleButton) {
            dealWithTreeNodeSonList((TreeNodeToggleButton) widget);
        }

        // fType is never assigned, so null is always passed; on a JSONException none of the three
        // attributes is set and the error is only logged.
        try {
            JSONObject jo = widget2ConfigWithJSONStyle(widget, value, cr, ce, reportIndex, fType, cal);
            this.resTag.attr("width", String.valueOf(this.cellWidth));
            this.resTag.attr("height", String.valueOf(this.cellHeight));
            this.resTag.attr("widget", jo.toString());
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
}
