/*
 * Writes the HTML tag for each cell of a write page on top of EditableCellWriter. Cells of deleted
 * rows get the "del" class and are treated as invisible, so they draw no background. Every cell
 * gets "idx", and also "position" when it has HTML IDs. Present cells get their dependences. For
 * widget cells it builds a JSON config and passes it to addEditAttr2Tag. That method reads
 * rs.isShowWidgets() directly. The showEditorAsWidget flag is copied from the same setting by
 * setShowWidgetAttr, and it controls widget sizing, skipValueWrapper and displayNormalText, so
 * setShowWidgetAttr must run before cells are written for these to match.
 */
package com.fr.write.web.chwriter;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.present.Present;
import com.fr.form.ui.NameWidget;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Html;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.output.html.chwriter.EditableCellWriter;
import com.fr.web.output.html.chwriter.HtmlWriteCellBox;
import com.fr.write.cal.WB;

/**
 * 报表填报界面使用的报表元素生成器。
 *
 */
public class WriteCellWriter extends EditableCellWriter {

	/**
	 * This stays false until setShowWidgetAttr copies the report case's isShowWidgets value into
	 * it.
	 */
	private boolean showEditorAsWidget = false;

	public WriteCellWriter(Repository repo, int reportIndex, CalculatableReport rs) {
		super(repo, reportIndex, rs);
	}

	public WriteCellWriter(Repository repo, int reportIndex, ReportSettingsProvider prs, CalculatableReport rs) {
		super(repo, reportIndex, prs, rs);
	}

	/**
	 * Each ColumnRow is joined to the report index with '-', and the pairs are joined with '-' as
	 * well. For two positions p and q in report 2, the result is "p-2-q-2".
	 */
	private static String generateTdPositionAttr(ColumnRow[] cr, int reportIndex) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cr.length; i++) {
			if (i > 0) {
				sb.append('-');
			}
			sb.append(cr[i] + "-" + reportIndex);
		}
		return sb.toString();
	}

	/**
	 * A deleted cell gets the "del" class and returns false before the base visibility check runs.
	 */
	protected boolean isVisible(HtmlWriteCellBox lp) {
		WriteCellElement we = (WriteCellElement) lp.getCell();
		if (we.isDel()) {
			resTag.cls("del");
			return false;
		}
		return super.isVisible(lp);
	}

	protected boolean shouldDrawBackground(HtmlWriteCellBox lp) {
		return isVisible(lp); // 一旦销毁, 就不画背景.
	}

	protected Object getDisplayValue(CellElement cell, Object value) {
		if (cellGUIAttr.isPreviewContent() && ((WriteCellElement) cell).getPresent() != null) {
			return ((WriteCellElement) cell).getShowValue();
		}
		return super.getDisplayValue(cell, value);
	}

	protected Widget getWidgetOfCell(CellElement ce) {
		return ((WriteCellElement) ce).getWidget();
	}

	protected void processWidget(WebReportCase rs, CellElement ce, Widget inWidget, Object value, ColumnRow cr, Calculator calculator) {
		if (cr == null) {
			// a cell not seen (of a deleted row) shows no widget
			return;
		}
		if (showEditorAsWidget && inWidget.isEditor()) {
			// Half of the summed border widths plus one is taken off, using integer division. With
			// cellWidth 100 and left and right borders of 1 each, (1+1+1)/2 = 1, so widgetWidth is
			// 99.
			resTag.attr("widgetWidth", (cellWidth - (BaseUtils.getBorderWidth(ce.getStyle().getBorderLeft()) + BaseUtils.getBorderWidth(ce.getStyle().getBorderRight()) + 1) / 2) + "");
			resTag.attr("widgetHeight", (cellHeight - (BaseUtils.getBorderWidth(ce.getStyle().getBorderTop()) + BaseUtils.getBorderWidth(ce.getStyle().getBorderBottom()) + 1) / 2) + "");
		} else {
			resTag.attr("widgetWidth", cellWidth + "");
			// Otherwise the widget gets the full cell width and one pixel less than the cell
			// height.
			resTag.attr("widgetHeight", (cellHeight - 1) + "");
		}
		resTag.css("padding-left", "0").css("padding-right", "0");
		try {
			JSONObject jsonObject = widget2ConfigWithJSONStyle(inWidget, value, cr, ce, reportIndex, null, calculator);
			if (showEditorAsWidget && inWidget.isEditor()) {
				// Only editors shown as widgets are flagged editable in the config.
				jsonObject.put("isEditable", true);
			}
			String se = jsonObject.toString();
			Widget w = inWidget;
			// A NameWidget is replaced by the widget built from the config registered under its
			// name. The JSON string was already built from the original widget, so only
			// addEditAttr2Tag sees the replacement.
			if (inWidget instanceof NameWidget) {
				w = WidgetManager.getProviderInstance().getWidgetConfig(((NameWidget) inWidget).getName()).toWidget(); // 实例化一个控件，并设置各项属性
			}
			this.addEditAttr2Tag(rs, w, se, ce);
			// This runs only when the config was built, so the "has" flags always match the config
			// string on the tag.
			addHasAttr(jsonObject);
		} catch (JSONException e) {
			// On a JSON failure the tag keeps only the size and padding attributes set above.
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	protected void processNoneWidget(WebReportCase rs, CellElement ce, Object value, ColumnRow cr, Calculator calculator) {
		// The report case's packee is cast to WB, and any config stored for this tag id is
		// dropped, so a cell with no widget keeps no stale config.
		WB ws = (WB) rs.getPackee();
		ws.getDomOptimizer().removeConfig(resTag.getAttr("id"));
	}

	protected void addEditAttr2Tag(WebReportCase rs, Widget w, String se, CellElement ce) {
		if (rs == null || w == null) {
			return;
		}
		// With widgets shown, the config goes inline on the tag. Otherwise it is stored in the DOM
		// optimizer under the tag id, and the tag carries the cell's own ColumnRow under "editor"
		// or "widget-control".
		if (rs.isShowWidgets()) {
			resTag.attr("widget", se);
			if (w.isEditor()) {
				rs.setFirstSelectedFlag(resTag);
			}
		} else {
			ColumnRow c = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
			WB ws = (WB) rs.getPackee();
			ws.getDomOptimizer().putConfig(resTag.getAttr("id"), se);
			if (w.isEditor()) {
				resTag.attr("editor", c.toString());
				rs.setFirstSelectedFlag(resTag);
			} else {
				resTag.attr("widget-control", c.toString());
			}
		}
	}

	private void addHasAttr(JSONObject jsonObject) {
		// Either dependence key sets the flag; the attribute name "hasDependece" must be kept as
		// written.
		if (jsonObject.has("dependenceMap") || jsonObject.has("dependence")) {
			resTag.attr("hasDependece", "true");
		}

		if (jsonObject.has("watermark")) {
			resTag.attr("hasWatermark", "true");
		}

		if (jsonObject.has("attachment")) {
			resTag.attr("hasAttachment", "true");
		}
	}

	protected void processOtherAttributes(HtmlWriteCellBox lp, Calculator cal) {

		super.processOtherAttributes(lp, cal);

		WriteCellElement we = (WriteCellElement) lp.getCell();
		// getHtmlID may return null, and in that case no "position" attribute is written.
		ColumnRow[] cr = lp.getHtmlID();

		//reportIndex是table的索引
		resTag.attr("idx", reportIndex + "");

		if (cr != null) {
			resTag.attr("position", generateTdPositionAttr(cr, reportIndex));
		}

		Present present = we.getPresent();
		if (present != null) {
			resTag.cls("presentable");
			// Dependences are computed with the current calculator, and only a non-empty list is
			// written to "presentDep" as a JSON array.
			String[] deps = present.dependence(cal);
			if (!ArrayUtils.isEmpty(deps)) {
				try {
					JSONArray jsonArray = new JSONArray(deps);
					resTag.attr("presentDep", jsonArray.toString());
				} catch (JSONException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
		}
	}

	@Override
	public boolean skipValueWrapper(CellElement ce) {
		// When editors are shown as widgets, any widget skips the value wrapper. Otherwise only
		// non-editor widgets skip it, so editors keep the wrapper.
		if (showEditorAsWidget) {
			return getWidgetOfCell(ce) != null ? true : false;
		} else {
			return getWidgetOfCell(ce) != null && !(getWidgetOfCell(ce).isEditor()) ? true : false;
		}
	}

	public void setShowWidgetAttr(WebReportCase rs) {
		if (rs != null) {
			this.showEditorAsWidget = rs.isShowWidgets();
		}
	}

	/**
	 * This uses the same half-border deduction as widgetHeight in processWidget.
	 */
	public int getHeightOfValueWrapper(CellElement cellElement) {
		return cellHeight - (BaseUtils.getBorderWidth(cellElement.getStyle().getBorderTop()) + BaseUtils.getBorderWidth(cellElement.getStyle().getBorderBottom()) + 1) / 2;
	}

	/**
	 * 显示普通文本, 控件为编辑器时记录显示值
	 *
	 * @param cell      单元格
	 * @param value     值
	 * @param parentTag parentTag
	 * @param idx       IDX
	 */
	@Override
	protected void displayNormalText(CellElement cell, Object value, Tag parentTag, int idx) {
		// When an editor is shown as a widget, the formatted text goes into "displayValue" unless
		// the cell shows HTML. The HTML itself is added only when the cell has a name hyperlink
		// group.
		Html html = super.getHtmlValue(cell, value, parentTag, idx);
		if (showEditorAsWidget && getWidgetOfCell(cell) != null && getWidgetOfCell(cell).isEditor()) {
			if (!cellGUIAttr.isShowAsHTML() && html != null) {
				resTag.attr("displayValue", Style.valueToText(value, cell.getStyle().getFormat()));
			}
			if (cell != null && cell.getNameHyperlinkGroup() == null) {
				return;
			}
		}
		if (html != null && parentTag != null) {
			parentTag.sub(html);
		}
	}
}
