/*
 * Builds the HTML td Tag for one report cell through cell2Tag, which runs a fixed sequence of
 * steps. It creates the td with its spans and sizes it. It then resolves the cell's GUI attribute,
 * wraps hyperlinks, writes the id, and computes the raw value. That value is published to the
 * Calculator as "$$$" so the tooltip and widget steps can read it. The background, widget or
 * plain-cell handling and content follow, and "$$$" is removed at the end. The steps share
 * per-call state in the fields resTag, cellWidth, cellHeight and cellGUIAttr, so each step reads
 * what an earlier one set. Subclasses supply the abstract hooks (coordinates, visibility, widget
 * lookup, content decision) and override the empty ones to add attributes.
 */
package com.fr.web.output.html.chwriter;

import com.fr.base.BaseFormula;
import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.cache.Attachment;
import com.fr.data.DataUtils;
import com.fr.file.WebImage;
import com.fr.form.ui.DateEditor;
import com.fr.form.ui.MultiFileEditor;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetDependProvider;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.core.PaintUtils;
import com.fr.report.fun.CellTagTransformer;
import com.fr.report.fun.CellValueProvider;
import com.fr.report.fun.ReportHeavyTDProcessor;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Html;
import com.fr.stable.html.Tag;
import com.fr.stable.html.TextHtml;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.core.utils.StyleWithSize;
import com.fr.web.output.common.CellUtils;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Html writer for a cell html box.
 */
public abstract class CellHtmlWriter {

	protected Repository repo;
	/**
	 * The td being built by the current cell2Tag call; it is replaced at the start of every call
	 * and may be replaced again by tooltip processors.
	 */
	protected Tag resTag;
	/**
	 * Set by calculateCellWidthAndHeight and read later by background drawing, value providers,
	 * image conversion and the edit-value JSON.
	 */
	protected int cellWidth;
	protected int cellHeight;
	/**
	 * After makeSureCellGUIAttrNotEmpty this is never null, which unwrapLobs, calculateTooltip and
	 * the content methods rely on.
	 */
	protected CellGUIAttr cellGUIAttr;
	/**
	 * When true, showUseHeavy always returns true, whatever the shrink mode.
	 */
	protected boolean heavy = false;
	//是否快速写出
	private boolean isQuickModel = false;
	protected int reportIndex;
	/**
	 * Part of the td id, so that equal coordinates in different tables of the same page produce
	 * different ids.
	 */
	protected int tableID = 0;//作为table的唯一标识
	protected ReportSettingsProvider reportSettings;//不同分页中的设置可以不同.
	//到底要不要在单元格内部用Div 把内容包一下.
	protected boolean isUseLightHeavyTD = true;
	
	/**
	 * Constructor
	 * @param repo ：浏览器信息
	 * @param reportIndex ：在哪一页绘制单元格
	 * @param reportSettings ：报表的页面设置
	 */
	public CellHtmlWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings) {
		this.repo = repo;
		this.reportIndex = reportIndex;
		this.reportSettings = reportSettings;
	}

	/**
	 * Retrieve the positions of the cell.
	 * 获得该单元格元素所拥有的位置信息，格式是：{ColumnRow(column, row),...}。
	 */
	public static ColumnRow[] retriveCellElementPositions(CellElement cellElement) {
		
		// A merged cell yields every covered position in row-major order from its top-left. For
		// example, column 2, row 3 with colspan 2 and rowspan 2 gives (2,3),(3,3),(2,4),(3,4),
		// where valueOf takes the column first. Any other cell yields a single position.
		if (cellElement.getColumnSpan() > 1 || cellElement.getRowSpan() > 1) {
			//合并单元格
			int rowIndex = cellElement.getRow();
			int colIndex = cellElement.getColumn();
			int rowSpan = cellElement.getRowSpan();
			int colSpan = cellElement.getColumnSpan();
			//return ColumnRow数组
			List<ColumnRow> columnRowList = new ArrayList<ColumnRow>();		
			//从左上角的单元格开始
			for (int m = rowIndex; m < rowIndex + rowSpan; m++) {
				for (int n = colIndex; n < colIndex + colSpan; n++) {
					columnRowList.add(ColumnRow.valueOf(n, m));
				}
			}
			return columnRowList.toArray(new ColumnRow[columnRowList.size()]);
		} else {
			ColumnRow cr;
			cr = ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow());
			return new ColumnRow[] { cr };
		}
	}


	/**
	 * 生成cell的html tag用来web展现
	 * 
	 * @param cellBox
	 * @param wrc
	 * @param span
	 *            当前元素占的列数和行数，有跨列和跨行的情况下为跨的列和行数
	 * @throws JSONException
	 *             JSONException
	 */
	public Tag cell2Tag(HtmlWriteCellBox cellBox, WebReportCase wrc, Rectangle span, Rectangle bbox, Calculator calculator) throws JSONException {

		CellElement cellElement = cellBox.getCell();

		// The order of the following steps matters. resTag must exist before anything writes
		// attributes. cellGUIAttr must be set before calculateRawValue, because unwrapLobs reads
		// it. "$$$" must be set before the tooltip and widget steps read it.
		setShowWidgetAttr(wrc);
		
		// 初始化td
		this.initCellTagAndFillColumnRowSpan(span);

		// 可能存在列宽度为0
		hideCellWhenNeed(wrc.getColumnPixWidth(cellElement.getColumn()));

		// 计算宽度
		calculateCellWidthAndHeight(wrc, bbox);

		// 检查GUIAttr
		makeSureCellGUIAttrNotEmpty(cellElement);

		//处理超链
		Tag valueWrapper = this.dealWithHyperlinkGroup(cellElement, resTag);

		// 为“存储”坐标值作预处理
		ColumnRow cr = createAndMarkColumnRow(cellBox);

		// 计算格值
		Object val = calculateRawValue(cellElement, calculator);

		//tooltip处理
		calculateTooltip(calculator, val);//在attr里面通过$$$获取

		// 画背景
		if (shouldDrawBackground(cellBox)) {
			// Uses the width and height computed above, so a background can only be drawn after
			// sizing.
			ReportHTMLWriterUtils.style2Css4Background(new StyleWithSize(cellElement.getStyle(), cellWidth, cellHeight), resTag,
					cellGUIAttr, repo, val, new ArrayList<>());
		}

		// 判断是否有Widget,对于widget的具体处理需要在子类实现
		dealWidgetWhenNotEmpty(wrc, cellElement, cr, val, calculator);//用了一个临时变量$$$

		// 判断是否需要显示内容
		dealContent(cellElement, valueWrapper, val);
		
		// Subclass hooks run last, after content, so they can add to the finished td.
		processOtherAttributes(cellBox, calculator);
		anyElse(cellBox);

		// Drops "$$$" so the value does not leak into expressions evaluated for the next cell with
		// the same Calculator.
		calculator.remove("$$$");
		return resTag;
	}

	
	
	/**
	 * 根据请求设置单元格显示属性，由子类实现。
	 * @param wrc 请求
	 */
	public void setShowWidgetAttr(WebReportCase wrc) {
		
	}

	
	
	/**
	 * 绘制单元格内容
	 *   
	 * @param cellElement
	 * @param valueWraper
	 * @param value
	 */
	public void dealContent(CellElement cellElement, Tag valueWraper, Object value) {
	
		// 先处理是否需要绘制
		if (shouldDrawContent(value, cellElement, valueWraper)) {
		
			// 绘制内容
			drawContent(cellElement, value, valueWraper);
		}
	}

	/**
	 * @return this.reportIndex
	 */
	public int getReportIndex() {
		return reportIndex;
	}

	/**
	 * Initialize cell's tag
	 * 初始化TD的colspan,rowspan
	 */
	private void initCellTagAndFillColumnRowSpan(Rectangle span) {
		// A fresh td per call; nothing from a previous cell is carried over.
		this.resTag = new Tag("td");

		// Spans are written only when greater than 1, so a 1x1 span gives a td with neither
		// attribute.
		if (span.width > 1) {
			this.resTag.attr("colSpan", span.width + "");
		}
		if (span.height > 1) {
			this.resTag.attr("rowSpan", span.height + "");
		}
	}

	/**
	 * Hide the cell when need
	 */
	private void hideCellWhenNeed(int columnWidth) {
		// A zero-width column still produces the td but hides it with display:none.
		if (columnWidth == 0) {
			resTag.css("display", "none");
		}
	}

	/**
	 * 计算width, height, 且设置单元格Tag宽度
	 * 
	 * @param wrc 请求
	 */
	private void calculateCellWidthAndHeight(WebReportCase wrc, Rectangle rect) {
		
		// The size comes from the bounding box; the width attribute is emitted only for browsers
		// that want td widths.
		Dimension d = CellUtils.calculateCellDimension(wrc, rect);
		cellWidth = d.width;
		cellHeight = d.height; 
		if(repo.getBrowser().isUseTDWidthInTable()) {
			// Tag设置宽度
			this.resTag.attr("width", this.cellWidth+"");
		}
	}
	

	/**
	 * 确定GUIAttr不为空
	 */
	public void makeSureCellGUIAttrNotEmpty(CellElement cell) {
		this.cellGUIAttr = cell.getCellGUIAttr();
		// Falls back to the shared default so later steps never test for null.
		if (this.cellGUIAttr == null) {
			this.cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
		}
	}

	/**
	 * 为"存储"坐标值做处理，子类返回null时不输出坐标
	 */
	private ColumnRow createAndMarkColumnRow(HtmlWriteCellBox cellBox) {
		ColumnRow cr;
		// A null result from the subclass means no id or position attributes are written for this
		// cell.
		cr = getColumnRowOfBox(cellBox);

		// 需要对cr进行判断
		if (cr != null) {
			// In the base class both calls set the same id value; subclasses override them to add
			// further attributes.
			writeLocationID(cr);

			columnRowPosition(cr);
		}

		return cr;
	}

	/**
	 * Calculate the value of cell
	 * 
	 * @param cellElement 当前计算的cell
	 * @param pCal 计算器
	 * @return 计算结果
	 */
	public Object calculateRawValue(CellElement cellElement, Calculator pCal) {
		
		// The value stored under "$$$" is already unwrapped: a formula is replaced by its result
		// and lob-like values are resolved.
		Object rawValue = calculateRawValue(cellElement);
		// 子类对原始值的处理
		processUnwrappedRawValue(cellElement, rawValue);
		//在tooltip等处通过$$$取值
		pCal.set("$$$", rawValue);
		return rawValue;
	}

	public Object calculateRawValue(CellElement cellElement) {
		
		// 获取原始值
		Object val = getRawValue(cellElement);

		// 为公式作处理，计算并输出对应值
		if (val instanceof BaseFormula) {
			// processFormula sees the formula itself before it is replaced by its result.
			processFormula(cellElement, (BaseFormula) val);
			val = dealWithValue4Formula((BaseFormula) val);
		}

		val = unwrapLobs(cellElement, val);
		return val;
	}

	/**
	 * tooltip处理
	 * 
	 * @param pCal 计算器
	 * @param val 格值
	 */
	private void calculateTooltip( Calculator pCal,
			Object val) {
		// When there is no tooltip text the default processor is skipped, but registered
		// transformers still run with a null prompt.
		String prompt = cellGUIAttr.getTooltipText();
		if (prompt != null) {
			this.resTag = DefaultCellTooltipProcessor.getInstance().process(pCal, resTag, prompt, val);
		}
		//tooltip 后处理
		Iterator iterator = ExtraReportClassManager.getInstance().getArray("CellTagTransformer").iterator();
		while (iterator.hasNext()) {
			this.resTag =((CellTagTransformer)iterator.next()).process(pCal, resTag, prompt, val);
		}
	}

	/**
	 * ‘自适应高度’是否改为使用重TD方式呈现 
	 * 
	 * @param cellElement 单元格对象
	 * @return 使用重TD, 返回true，否则返回false
	 */
	public boolean showUseHeavy(CellElement cellElement) {
		// A missing GUI attribute, or adjust mode 3, inherits the report's shrink mode. Only modes
		// 1 and 2 avoid the heavy wrapper, unless the heavy flag is set. Example: attr mode 3,
		// report mode 1, heavy false gives a result of false.
		int shrink = cellElement.getCellGUIAttr() == null || cellElement.getCellGUIAttr().getAdjustMode() == 0x3 ? reportSettings.getShrinkToFitMode() : cellElement.getCellGUIAttr().getAdjustMode();
		return !(shrink == 0x1 || shrink == 0x2) || this.isHeavy();
	}

	protected void drawContent(CellElement cellElement, Object rawVal, Tag valueTag) {
		Style style = cellElement.getStyle();
		// The display value passes through the getDisplayValue hook, then unwrapLobs, then formula
		// evaluation and the value providers; a null result draws nothing.
		Object displayVal = processDisplayValue(cellElement, style, unwrapLobs(cellElement, getDisplayValue(cellElement, rawVal)));
		 
		if (displayVal == null) {
			return;
		}

		// A negative height is clamped to 0; every consumer below receives one pixel less, so the
		// smallest height passed on is -1.
		int vwHeight = getHeightOfValueWrapper(cellElement);
		if (vwHeight < 0) {
			vwHeight = 0;
		} 
		
		Tag valueWrapper = this.getValueWrapper(valueTag, style, cellElement, vwHeight - 1);
		
		// 先处理特殊的图片、图表
		if (shouldBeDisplayAsVerticalText(style, displayVal)) {
			this.displayVerticalText(style, displayVal, valueWrapper, vwHeight - 1);
			return;
		}

		if (style.getRotation() != 0) {
			this.displayVerticalText(style, displayVal, valueWrapper, vwHeight - 1);
		} else {
			// 展示普通文本
			this.displayNormalText(cellElement, displayVal, valueWrapper, vwHeight - 1);
		}
	}

	/**
	 * 对显示值进行处理，可能是公式，再交给各个CellValueProvider处理
	 * 
	 * @param cellElement
	 * @param style
	 * @param displayValue
	 * @return
	 */
	private Object processDisplayValue(CellElement cellElement, Style style, Object displayValue) {
		if (displayValue instanceof BaseFormula) {
			processFormula(cellElement, (BaseFormula) displayValue);
			displayValue = dealWithValue4Formula((BaseFormula) displayValue);
		}

		// Providers are applied in the registry's iteration order, each receiving the previous
		// provider's output.
		Set<CellValueProvider> providerSet = (Set<CellValueProvider>) (Set) ExtraReportClassManager.getInstance().getArray("CellValueProvider");
		for (CellValueProvider p : providerSet) {
			displayValue = p.processBeforeToTag(displayValue, cellGUIAttr, style, cellWidth, cellHeight);
		}
		return displayValue;
	}

	/**
	 * 是否按竖直文本(可绘制元素)展示
	 * 
	 * @param style 样式
	 * @param value 值
	 * @return true表示按竖直文本展示，false按水平文本展示
	 */
	protected boolean shouldBeDisplayAsVerticalText(Style style, Object value) {
		// versize is the line size of the font's underline style; a size above 1 also forces the
		// paintable path.
		int versize = GraphHelper.getLineStyleSize(style.getFRFont().getUnderline());
		return style.getVerticalText() == 1 || style.getTextStyle() == 3 || style.getTextStyle() == 2 || BaseUtils.getAlignment4Horizontal(style) == 6 || value instanceof Painter || value instanceof Image || value instanceof Attachment || value instanceof WebImage || cellGUIAttr.isShowAsImage() || versize > 1;
	}

	/**
	 * 展示竖直文本，主要是图片／图表／画笔
	 * 
	 * @param style 样式
	 * @param displayVal 值
	 * @param valueTag 当前值挂靠的节点
	 * @param vwHeight 设定高度
	 */
	protected void displayVerticalText(Style style, Object displayVal, Tag valueTag, int vwHeight) {
		// html内容转成图片展示
		if (displayVal instanceof String && cellGUIAttr.isShowAsHTML()) {
			// An HTML string shown as HTML is rendered to an image of the cell's size, because
			// this path draws pictures rather than markup.
			displayVal = PaintUtils.createHTMLContentBufferedImage((String) displayVal, new Rectangle(cellWidth, cellHeight), 0, 0, style);
		}

		// The base class returns false here, so it uses value2PaintableTag; subclasses that
		// override painterAsImage get the print variant.
		if (this.painterAsImage()) {
			ReportHTMLWriterUtils.value2PaintableTag4Print(displayVal, new StyleWithSize(style, cellWidth, vwHeight), valueTag, repo);
		} else {
			ReportHTMLWriterUtils.value2PaintableTag(displayVal, new StyleWithSize(style, cellWidth, vwHeight), valueTag, repo);
		}
	}

	/**
	 * 展示普通文本
	 * 
	 * @param cellElement 单元格元素
	 * @param style 展示值
	 * @param valueTag 展示元素挂靠点
	 */
	protected void displayNormalText(CellElement cellElement, Object style, Tag valueTag, int vwHeight) {
		
		// A null Html, from blank content or a non-editor widget, leaves the wrapper untouched.
		Html html = this.getHtmlValue(cellElement, style, valueTag, vwHeight);
		if (html != null) {
			valueTag.sub(html);
		}
	}

	protected Html getHtmlValue(CellElement cellElement, Object style, Tag valueTag, int vwHeight) {
		Style cellStyle = cellElement.getStyle();
		String content = null;
		// Content is produced only when the cell has no widget or its widget is an editor;
		// otherwise content stays null and nothing is returned.
		Widget wont = getWidgetOfCell(cellElement);
		if (cellGUIAttr.isShowAsHTML()) {
			valueTag.attr("showAsHtml", "true");
			if (wont == null || wont.isEditor()) {
				// The parameter named style actually holds the display value.
				String html = Utils.objectToString(style);
				// 去掉script标签
				content = Pattern.compile("<script[^>]*>[\\d\\D]*?</script>", Pattern.CASE_INSENSITIVE).matcher(html).replaceAll("");
				content = CodeUtils.removeActiveHtml(content);
			}
		} else {
			if (wont == null || wont.isEditor()) {
				// Plain text is formatted with the cell's format, the style may be adjusted for
				// the cell size, and the text is HTML-encoded.
				String value = Style.valueToText(style, cellElement.getStyle().getFormat());
				cellStyle = Style.modCellStyleString(cellWidth, vwHeight, value, cellStyle, repo.getResolution());
				content = CodeUtils.htmlEncode(value);
			}
		}
		Html html = null;
		// When both flags are set, subscript wins because it is checked first.
		if (StringUtils.isNotBlank(content)) {
			html = new TextHtml(content);
			
			// 下标、上标
			if (cellStyle.getFRFont().isSubscript() ) {
				Tag tag = new Tag("sub");
				tag.sub(html);
				html = tag;
			} else if (cellStyle.getFRFont().isSuperscript()) {
				Tag tag = new Tag("sup");
				tag.sub(html);
				html = tag;
			}

		}
		return html;
	}

	/**
	 * 处理单元格的Widget，没有Widget时按普通格子处理
	 */
	private void dealWidgetWhenNotEmpty(WebReportCase wrc, CellElement cellElement, ColumnRow cr, Object processedVal, Calculator pcal) {
		// Exactly one of the two hooks runs per cell, depending on whether the subclass reports a
		// widget.
		Widget wont = getWidgetOfCell(cellElement);
		if (wont != null) {
			processWidget(wrc, cellElement, wont, processedVal, cr, pcal);
		} else {
			//针对普通的格子做处理
			processNoneWidget(wrc, cellElement, processedVal, cr, pcal);
		}
	}

	/**
	 * 对于painter是否直接用图片展示。
	 * 
	 * @return true表示用图片展示
	 */
	protected boolean painterAsImage() {
		return false;
	}

	/**
	 * 对于需要输出"存储"坐标值的情况，对应tag打上cr坐标值
	 */
	protected void columnRowPosition(ColumnRow cr) {
		// The id joins the coordinate, reportIndex and tableID with hyphens.
		resTag.attr("id", cr + "-"+this.reportIndex+"-" + this.tableID);
	}

	/**
	 * 标记是在哪一页中写的
	 */
	protected void writeLocationID(ColumnRow cr) {

		resTag.attr("id", cr + "-"+this.reportIndex+"-" + this.tableID);
	}

	/**
	 * 获取Box对应的ColumnRow对象
	 */
	protected abstract ColumnRow getColumnRowOfBox(HtmlWriteCellBox cellBox);

	/**
	 * 格子是否可见
	 */
	protected abstract boolean isVisible(HtmlWriteCellBox cellBox);

	/**
	 * 是否画背景
	 * 
	 * @param cellBox ：格子
	 * @return ：能否画背景
	 */
	protected boolean shouldDrawBackground(HtmlWriteCellBox cellBox) {
		// Subclasses may replace this visibility test with another rule.
		return this.isVisible(cellBox);
	}

	/**
	 * 是否画内容
	 * 
	 * @param val 值
	 * @param cell 格子
	 * @param valueWraper html元素
	 * @return true表示画内容
	 */
	protected abstract boolean shouldDrawContent(Object val, CellElement cell, Tag valueWraper);

	/**
	 * 单元格高度,子类有重写方法.
	 * 
	 * @param cellElement 单元格cellElement
	 * @return 单元格高度
	 */
	public int getHeightOfValueWrapper(CellElement cellElement) {
		// The base uses the full cell height; subclasses may return a different height for the
		// content wrapper.
		return this.cellHeight;
	}

	/**
	 * 获取包装内容的tag，需要时使用重TD
	 * 
	 * @param valueTag 输出tag
	 * @param style 界面展示的style
	 * @param cellElement 当前cellElement
	 * @param height 高度
	 * @return ：包装后的tag
	 */
	private Tag getValueWrapper(Tag valueTag, Style style, CellElement cellElement, int height) {
		Tag valueWrapper = valueTag;
		// The light wrapper is a div capped by max-height, for example a height of 19 gives
		// max-height:19px. It is used when light mode is on or no ReportHeavyTDProcessor is
		// registered; otherwise the processor builds the wrapper.
		if (this.showUseHeavy(cellElement)) {
			ReportHeavyTDProcessor process = (ReportHeavyTDProcessor) ExtraReportClassManager.getInstance().getSingle("ReportHeavyTDProcessor");
			if (this.isUseLightHeavyTD || process == null) {
				//使用轻TD
				valueWrapper = new Tag("div").css("max-height", height + "px").attr("heavytd", "light");
				valueTag.sub(valueWrapper);
			} else {
				valueWrapper = process.createTDWrapper(valueTag, style, cellElement, height, cellWidth, repo, this);
			}
		}
		return valueWrapper;
	}

	/**
	 * 决定 valueWrapper是否可以去掉.
	 * 
	 * Overrided by subclass.
	 * @param cellElem 单元格元素
	 * @return true表示不需要包装
	 */
	public boolean skipValueWrapper(CellElement cellElem) {
		return false;
	}

	/**
	 * 获得cell的值 Overrided by subclass.
	 * @return 参数element中的value
	 */
	protected Object getRawValue(CellElement element) {
		return element.getValue();
	}

	/**
	 * 处理公式 Overrided by subclass.
	 * 
	 * @param cellElement 单元格元素
	 * @param formula 公式
	 */
	protected void processFormula(CellElement cellElement, BaseFormula formula) {
		// do nothing
	}

	/**
	 * 处理非formula的格值 Overrided by subclass.
	 * 
	 * @param cellElement 单元格cellElement
	 * @param unwrappedVal 非formula的值
	 */
	protected void processUnwrappedRawValue(CellElement cellElement, Object unwrappedVal) {
		// do nothing
	}

	/**
	 * 获得显示值
	 * 
	 * @return rawVal
	 */
	protected Object getDisplayValue(CellElement cellElement, Object rawVal) {
		return rawVal;
	}

	/**
	 * 获取单元格的Widget
	 * Overrided by subclass.
	 */
	protected abstract Widget getWidgetOfCell(CellElement cellElement);

	/**
	 * 处理widget元素 Overrided by subclass.
	 * 
	 * @param wrc 请求
	 * @param cellElement 单元格cellElemet
	 * @param widget 该格子的widget
	 * @param processedVal 处理后的value
	 * @param cr 对应的ColumnRow对象
	 * @param pcal 算值器
	 */
	protected void processWidget(WebReportCase wrc, CellElement cellElement, Widget widget, Object processedVal, ColumnRow cr, Calculator pcal) {
		// do nothing
	}

	/**
	 * 对普通格子的处理
	 * Overrided by subclass.
	 */
	protected void processNoneWidget(WebReportCase wrc, CellElement cellElement, Object processedVal, ColumnRow cr, Calculator pcal) {
		// do nothing
	}

	/**
	 * 处理其它属性
	 * Overrided by subclass.
	 * @param cellBox 单元格cellBox
	 * @param calculator 计算器
	 */
	protected void processOtherAttributes(HtmlWriteCellBox cellBox, Calculator calculator) {
		// do nothing
	}

	/**
	 * Overrided by subclass.
	 */
	protected void anyElse(HtmlWriteCellBox cellBox) {
	}
 
	/**
	 * 处理超链
	 * Overrided by subclass.
	 * @param cellElement 单元格cellElement
	 * @param valueWraper 外层tag
	 * @return 处理完后的hyperlink
	 * @throws JSONException 抛出异常
	 */
	protected Tag dealWithHyperlinkGroup(CellElement cellElement, Tag valueWraper) throws JSONException {
		
		// Only a non-empty link group changes anything; otherwise the passed tag is returned as
		// the content target.
		NameJavaScriptGroup group = cellElement.getNameHyperlinkGroup();
		if (group != null && group.size() > 0) {
			Style style = cellElement.getStyle();
			Tag linkWrapper = valueWraper;
			// 没有背景或者是颜色背景时包一层span
			if (style.getBackground() == null || style.getBackground() instanceof ColorBackground) {
				Tag lordspan = new Tag("span");
				valueWraper.sub(lordspan);
				linkWrapper = lordspan;
			}
			linkWrapper.css("cursor", "pointer");
			// The click handler passes the event and the link group, encoded by
			// BaseUtils.writeJSLinkContent, to FR.doHyperlink.
			String hyper = "FR.doHyperlink(event||window.event, " + (BaseUtils.writeJSLinkContent(group, repo)) + ", true)";
			linkWrapper.attr("onclick", hyper);
			valueWraper.cls("celink");
			linkWrapper.cls("linkspan");
			// The returned tag is where cell2Tag later draws the content, so the text sits inside
			// the clickable element.
			return linkWrapper;
		}
		return valueWraper;
	}

	/**
	 * 当格子高度为空时处理
	 * 
	 * @param cellTag 最外层Tag
	 */
	public void dealWithEmptyHeight(Tag cellTag) {
		// Hides the whole cell rather than removing it from the output.
		cellTag.css("display", "none");
	}
	
	/**
	 * 格子中的widget对应的配置
	 * 
	 * @param wont 单元格widget
	 * @param value 单元格格值
	 * @param coord 单元格坐标值
	 * @return json配置
	 * @throws JSONException JSONException
	 */
	protected JSONObject widget2ConfigWithJSONStyle(Widget wont, Object value, ColumnRow coord, CellElement cellElem, int reportIndex, String sessionId, Calculator pcal) throws JSONException {

		// 日期控件需要先对value处理
		if (wont instanceof DateEditor && value != null && !(value instanceof Timestamp)) {
			String incaseEx = value.toString();
			if(StringUtils.isNotBlank(incaseEx)) {
				try {
					if (value instanceof Date) {
						value = DateUtils.DATEFORMAT1.format(((Date) value));
					}
				} catch (Throwable logme) {
					value = incaseEx;
					FRContext.getLogger().error(logme.getMessage());
				}
			} else {
				value = incaseEx;
			}
		}

		// The widget builds its own config; the value is converted by the widget using the
		// repository's calculator.
		JSONObject jsonObj = wont.createJSONConfig(repo, pcal, null);
		jsonObj.put("value", (Object) wont.value2Config(value, this.repo.getCalculator()));
		// widgetUrl is the key returned for the stored report index and coordinate under this
		// session id.
		jsonObj.put("widgetUrl", this.repo.checkoutObject(new JSONObject().put("reportIndex", reportIndex).put("column", coord.getColumn()).put("row", coord.getRow()), sessionId));
		
		jsonObj.put("sessionID", RepositoryHelper.getSessionIDInfor(repo).getSessionID());
		jsonObj.put("location", ColumnRow.valueOf(coord.getColumn(), coord.getRow()));
		jsonObj.put("reportIndex", reportIndex);

		Style style = cellElem.getStyle();
		if (style != null) {
			jsonObj.put("border", style.border2JSONObject());
		}

		if (wont instanceof WidgetDependProvider) {
			Map dm = ((WidgetDependProvider) wont).getDependenceMap();
			if (dm != null) {
				jsonObj.put("dependenceMap", dm);
			}
		}

		// The attachment flag tells the client that a multi-file editor already holds an
		// attachment, image or array value.
		if (wont instanceof MultiFileEditor && ((value instanceof FArray) || (value instanceof Attachment) || (value instanceof Image))) {
			jsonObj.put("attachment", true);
		}

		
		jsonObj.put("fontSize", cellElem.getStyle().getFRFont().getSize());

		return jsonObj;
	}

	/**
	 * 生成编辑框绘制的配置, 用于特定格子坐标值的widget
	 * 
	 * @param widget 显示widget
	 * @param value 显示value
	 * @param cr 坐标值
	 * @return 返回字符串
	 * @throws JSONException 抛出异常
	 */
	protected String widget2Config(Widget widget, Object value, ColumnRow cr, CellElement cellElement, int reportIndex, String sessionId, Calculator pcal) throws JSONException {
		// The same configuration as widget2ConfigWithJSONStyle, serialized to a string.
		return widget2ConfigWithJSONStyle(widget, value, cr, cellElement, reportIndex, sessionId, pcal).toString();
	}

	/**
	 * 对formula的结果处理
	 * 
	 * @param formula 公式值
	 * @return 公式结果
	 */
	protected Object dealWithValue4Formula(BaseFormula formula) {
		return formula.getResult();
	}

	protected Object unwrapLobs(CellElement cellElement, Object raw) {
		// Attachments produced here have their id registered with the session's image ids, which
		// makes them part of this session's image list.
		Object ret = DataUtils.resolveOtherValue(raw, cellGUIAttr.isShowAsImage(), cellGUIAttr.isShowAsDownload(), cellGUIAttr.getFileName(), false);
		// 附件需要记录id
		if (ret instanceof Attachment) {
			String id = ((Attachment) ret).getID();
			RepositoryHelper.getSessionIDInfor(repo).addImageID(id);
		}
		return ret;
	}

	/**
	 * 设置heavy的值
	 * 
	 * @param heavy 是否heavy
	 */
	public void setHeavy(boolean heavy) {
		// Setting this forces showUseHeavy to true for later cells written by this instance.
		this.heavy = heavy;
	}

	/**
	 * 是否heavy
	 * 
	 * @return 是否重
	 */
	public boolean isHeavy() {
		return this.heavy;
	}

	
	/**
	 * @return the isUseLightHeavyTD
	 */
	public boolean isUseLightHeavyTD() {
		return isUseLightHeavyTD;
	}

	
	/**
	 * @param isUseLightHeavyTD the isUseLightHeavyTD to set
	 */
	public void setUseLightHeavyTD(boolean isUseLightHeavyTD) {
		this.isUseLightHeavyTD = isUseLightHeavyTD;
	}

	public void setTableID(int tableID) {
		this.tableID = tableID;
	}

	public int getTableID() {
		return tableID;
	}
	
	/*
	 * 作为表块的标题
	 */
	public Tag getTitleTag(PolyBlockAttr attr) {
		// The base writes no block title; subclasses return a tag to use one.
		return null;
	}
	
	public void setTablePosition(Tag td){
		
	}

	/**
	 * @param isQuickModel the isQuickModel to set
	 */
	public void setQuickModel(boolean isQuickModel) {
		this.isQuickModel = isQuickModel;
	}

	/**
	 * @return the isQuickModel
	 */
	public boolean isQuickModel() {
		return isQuickModel;
	}

	/**
	 * 是否可能隐藏尾部的行.
	 * 
	 * @return true表示可能隐藏
	 */
	public boolean mayHideTailRows() {
		return false;
	}


}
