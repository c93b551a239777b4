/*
 * Writes editable-report cells. It extends the base td with row and col attributes, the formula
 * text in "fm", the format code in "fmt" and the dependency marker "frs". It also adds the JSON
 * cell value in "cv" and a hiding class when content preview is off. The report is kept to look up
 * formula relations. getWidgetOfCell returns null here, so the base routes each cell through
 * processNoneWidget, and shouldDrawContent returns true.
 */
package com.fr.web.output.html.chwriter;

import com.fr.base.BaseFormula;
import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.base.TextFormat;
import com.fr.form.ui.MultiFileEditor;
import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.core.engine.RelationGroup;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.utils.WebUtils;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 填报报表html绘制器
 */
public class EditableCellWriter extends CellHtmlWriter {
	/**
	 * Used only to look up each cell's formula relation group when writing "frs".
	 */
	private CalculatableReport report;
	
	/**
	 * Constructor
	 * @param repo 请求信息
	 * @param reportIndex 第几页输出
	 * @param report 报表
	 */
	public EditableCellWriter(Repository repo, int reportIndex, CalculatableReport report) {
		super(repo, reportIndex, report.getReportSettings());
		this.report = report;
	}
	
	/**
	 * Constructor
	 * 
	 * @param repo 请求信息
	 * @param reportIndex 第几页输出
	 * @param reportSettings 报表设置
	 * @param report 报表
	 */
	public EditableCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings, CalculatableReport report) {
		super(repo, reportIndex, reportSettings);
		this.report = report;
	}

	/**
	 * 
	 * @param cellBox 格子
	 * 
	 * @return ColumnRow 格子左上角的坐标，无需输出时返回null
	 */
	protected ColumnRow getColumnRowOfBox(HtmlWriteCellBox cellBox) {
		// A coordinate is returned unless the box is marked useless and also has html IDs; in that
		// case no id or position is written.
		if (ArrayUtils.isEmpty(cellBox.getHtmlID()) || !cellBox.isBoxUSELESS()) {
			return ColumnRow.valueOf(cellBox.getCell().getColumn(), cellBox.getCell().getRow());
		}
		
		return null;
	}

	/**
	 * 输出坐标并写上行列属性
	 * 
	 * @param cr 坐标
	 */
	protected void columnRowPosition(ColumnRow cr) {
		super.columnRowPosition(cr);
		// Both id hooks add row and col, so the attributes are present whichever hook runs.
		this.resTag.attr("row", cr.getRow() + "").attr("col", cr.getColumn() + "");
	}

	/**
	 * 多文件上传控件不绘制内容
	 */
	protected boolean shouldDrawContent(Object val, CellElement cell, Tag valueWraper) {
		// Since getWidgetOfCell returns null here, this returns true unless a subclass reports a
		// MultiFileEditor.
		Widget wont = getWidgetOfCell(cell);
		if (wont instanceof MultiFileEditor) {
			return false;
		}

		return true;
	}

	protected Widget getWidgetOfCell(CellElement cell) {
		return null;
	}

	/*
	 * 无用的格子是不用输出的
	 */
	protected boolean isVisible(HtmlWriteCellBox cellBox) {
		return !cellBox.isBoxUSELESS();
	}

	/*
	 * 宽高都大于0时才画背景
	 */
	protected boolean shouldDrawBackground(HtmlWriteCellBox cellBox) {
		// Replaces the visibility rule: a zero width or zero height suppresses the background even
		// for visible cells.
		return cellHeight > 0 && cellWidth > 0;
	}

	/*
	 * 处理公式
	 */
	protected void processFormula(CellElement cellElement, BaseFormula formula) {
		// Only ResultFormula carries the transfer content written to "fm"; other formulas write
		// nothing.
		if ((Object) formula instanceof ResultFormula) {
			this.writeFMInfo(cellElement, (ResultFormula) (Object) formula);
		}
	}

	/**
	 * 写上行列属性
	 */
	protected void writeLocationID(ColumnRow cr) {
		super.writeLocationID(cr);
		this.resTag.attr("row", cr.getRow() + "").attr("col", cr.getColumn() + "");
	}

	/*
	 * 填报中需要put公式的数据
	 */
	protected void writeFMInfo(CellElement ce, ResultFormula formula) {
		// 去掉开头的第一个字符
		this.resTag.attr("fm", formula.getTransferContent().substring(1));
	}

	/**
	 * 输出格值相关的属性：fmt格式、frs、cv格值
	 *  
	 * @param processedVal 格值
	 */
	protected void processUnwrappedRawValue(CellElement cellElement, Object processedVal) {
		Style style = cellElement.getStyle();
		Format format = style.getFormat();
		// Without a style format, a Date uses the default date-time format and a non-empty String
		// uses the text format; other values get no "fmt".
		if (processedVal instanceof Date && format == null) {
			// 没有格式的日期使用默认的日期时间格式
			format = FRContext.getDefaultValues().getDateTimeFormat();
		} else if (format == null && processedVal instanceof String && processedVal.toString().length() > 0) {
			format = TextFormat.getInstance();
		}
		// 写入格式相关属性
		if (format instanceof SimpleDateFormat) {
			// "DT" marks the default date-time fallback and "D" an explicit style format. For
			// example, an explicit pattern yyyy-MM-dd gives "Dyyyy-MM-dd". A decimal format writes
			// its bare pattern and text writes "T".
			resTag.attr("fmt", (style.getFormat() == null ? "DT" : "D") + ((SimpleDateFormat) format).toPattern().trim());
		} else if (format instanceof DecimalFormat) {
			resTag.attr("fmt", ((DecimalFormat) format).toPattern().trim());
		} else if (format == TextFormat.getInstance()) {
			resTag.attr("fmt", "T");
		}
		RelationGroup rg = this.report.getFormulaRelation(ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow()));
		// "frs" is written only when the cell has a relation group with a dependency.
		if (rg != null && rg.getDependency() != null) {
			resTag.attr("frs", "0");
		}
		try {
			// The value is converted to a JSON-able form sized to the cell. An attachment id in it
			// is registered with the session. On a JSON error the message is logged and "cv" is
			// omitted.
			Object jsval = WebUtils.object2JSONable(processedVal, cellWidth, cellHeight);
			if (jsval != null) {
				if (jsval instanceof JSONObject && ((JSONObject) jsval).has("attach_id")) {
					RepositoryHelper.getSessionIDInfor(repo).addImageID((String) ((JSONObject) jsval).get("attach_id"));
				}
				resTag.attr("cv", BaseUtils.jsonEncode(jsval));
			}
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	protected void processOtherAttributes(HtmlWriteCellBox cellBox, Calculator calculator) {
		// 不预览内容时通过类名隐藏
		if (!this.cellGUIAttr.isPreviewContent()) {
			// Marks the td with the cehide class when content preview is turned off.
			this.resTag.cls("cehide");
		}

	}
	
}
