/*
 * Writes cells for the built-in write page. It builds each widget config itself instead of calling
 * the base builder. The constructor casts the report to ECReport and caches its column widths and
 * row heights. unwrapLobs later uses them to paint Painter values into images the size of the
 * cell. processWidget adds fixCell, and for append buttons also fixCount, after the base
 * processing. The config includes the session ID, location, report index, font size, option items
 * for field editors, the dependence map and an attachment flag.
 */
package com.fr.write.web.chwriter;

import com.fr.base.DynamicUnitList;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.cache.Attachment;
import com.fr.data.TableDataSource;
import com.fr.form.ui.DateEditor;
import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.MultiFileEditor;
import com.fr.form.ui.TreeEditor;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetDependProvider;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.report.ECReport;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.reportcase.WebReportCase;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 内置填报专用
 *
 */
public class WriteOfflineCellWriter extends WriteCellWriter {

	/**
	 * Both lists are filled once in the constructor and used only to size painted images.
	 */
	private DynamicUnitList columnWidthList;
	private DynamicUnitList rowHeightList;

	public WriteOfflineCellWriter(Repository repo, int reportIndex, CalculatableReport rs) {
		super(repo, reportIndex, rs);
		columnWidthList = ReportHelper.getColumnWidthList((ECReport) rs);
		rowHeightList = ReportHelper.getRowHeightList((ECReport) rs);
	}

	protected void processWidget(WebReportCase rs, CellElement ce, Widget inWidget, Object value, ColumnRow cr, Calculator calculator) {
		// The base processing runs first, and the row-button attributes are added after it on the
		// same tag.
		super.processWidget(rs, ce, inWidget, value, cr, calculator);
		if (inWidget instanceof AppendRowButton) {
			resTag.attr("fixCell", ((AppendRowButton) inWidget).getFixCell() + "");
			resTag.attr("fixCount", ((AppendRowButton) inWidget).getCount() + "");
		} else if (inWidget instanceof DeleteRowButton) {
			resTag.attr("fixCell", ((DeleteRowButton) inWidget).getFixCell() + "");
		}
	}

	@Override
	protected JSONObject widget2ConfigWithJSONStyle(Widget w, Object v, ColumnRow cr, CellElement ce, int reportIndex, String tdID, Calculator calculator) throws JSONException {
		Object value = v;
		// 日期控件的非Timestamp值先转成字符串
		if (w instanceof DateEditor && value != null && !(value instanceof Timestamp)) {
			String string = value.toString();

			if (StringUtils.isNotBlank(string)) {
				try {
					if (value instanceof Date) {
						value = DateUtils.DATEFORMAT1.format((Date) value);
					}
				} catch (Throwable e) {
					value = string;
				}
			} else {
				value = string;
			}
		}

		// The config is created with the passed calculator, but the value is converted with the
		// repository's calculator.
		JSONObject config = w.createJSONConfig(this.repo, calculator, null);
		config.put("value", w.value2Config(value, this.repo.getCalculator()));
		createItems(w, config, calculator);
		SessionIDInfor sessionIDInfor = RepositoryHelper.getSessionIDInfor(this.repo);
		config.put("sessionID", sessionIDInfor.getSessionID());
		// cr must be non-null here; processWidget returns early on a null cr before this is
		// called.
		ColumnRow c = ColumnRow.valueOf(cr.getColumn(), cr.getRow());
		config.put("location", c);
		config.put("reportIndex", reportIndex);
		//map的影响依赖属性
		if (w instanceof WidgetDependProvider) {
			Map dependMap = ((WidgetDependProvider) w).getDependenceMap();
			if (dependMap != null) {
				config.put("dependenceMap", dependMap);
			}
		}
		// The attachment flag is set only for a multi-file editor holding an FArray, an Attachment
		// or an Image.
		if (w instanceof MultiFileEditor && (value instanceof FArray || value instanceof Attachment || value instanceof Image)) {
			config.put("attachment", true);
		}

		config.put("fontSize", ce.getStyle().getFRFont().getSize());
		// widgetUrl is always sent as an empty string.
		config.put("widgetUrl", "");
		return config;
	}

	private void createItems(Widget w, JSONObject config, Calculator calculator) {
		SessionIDInfor sessionIDInfor = RepositoryHelper.getSessionIDInfor(this.repo);
		HttpServletRequest req = this.repo.getHttpServletRequest();
		// The session's table data source is put on the calculator before any items load, and the
		// attribute stays set after this method returns.
		calculator.setAttribute(TableDataSource.KEY, sessionIDInfor.getTableDataSource());
		if (w instanceof FieldEditor) {// 下拉框数据
			try {
				JSONArray cellOptions;
				if (w instanceof TreeEditor) {
					cellOptions = ((TreeEditor) w).loadDirectTreeData(sessionIDInfor, calculator, req);
				} else {
					cellOptions = ((FieldEditor) w).createJSONData(sessionIDInfor, calculator, req);
				}
				// If loading the options throws, the exception is swallowed and the config gets no
				// "items" key.
				config.put("items", cellOptions);
			} catch (Exception e) {
			}
		}
	}

	/*
	* 重写解析图片逻辑，将painter转化为bufferImage
	* */
	protected Object unwrapLobs(CellElement wc, Object value) {
		Style style = wc.getStyle();
		Object newValue = super.unwrapLobs(wc, value);
		if (newValue instanceof Painter) {
			// The width is the pixel size, at 96 dpi, of the column range from the cell's column
			// to its column plus its span; the height is derived the same way from the rows.
			int width = columnWidthList.getRangeValue(wc.getColumn(),
					wc.getColumn() + wc.getColumnSpan()).toPixI(96);
			int height = rowHeightList.getRangeValue(wc.getRow(),
					wc.getRow() + wc.getRowSpan()).toPixI(96);
			// The painter draws into a new ARGB image at 96 dpi using the cell style, and the
			// graphics context is disposed before the image is returned.
			BufferedImage image = CoreGraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = image.createGraphics();
			((Painter) newValue).paint(g2, width, height, 96, style);
			g2.dispose();
			return image;
		}
		return newValue;
	}
}
