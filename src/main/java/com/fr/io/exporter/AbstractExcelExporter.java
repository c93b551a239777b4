package com.fr.io.exporter;

import com.fr.base.BaseFormula;
import com.fr.base.DynamicUnitList;
import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.base.TextFormat;
import com.fr.general.FRFont;
import com.fr.io.attr.ReportExportAttr;
import com.fr.io.exporter.excel.stream.FontAdapter;
import com.fr.io.exporter.poi.wrapper.POICellAction;
import com.fr.io.exporter.poi.wrapper.POICellStyleAction;
import com.fr.io.exporter.poi.wrapper.POIFontAction;
import com.fr.io.exporter.poi.wrapper.POIRichStringAction;
import com.fr.io.exporter.poi.wrapper.POISheetAction;
import com.fr.io.exporter.poi.wrapper.POIWorkbookAction;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.core.RichChar;
import com.fr.report.cell.cellattr.core.RichText;
import com.fr.report.cell.cellattr.core.RichTextConverter;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;

import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 把结果报表写成POI工作簿的导出器的公共部分: 每张报表写成sheet, 单元格的值, 样式, 字体, 分页和悬浮元素的位置.
 * 与具体Excel版本有关的部分由子类完成.
 */
public abstract class AbstractExcelExporter<T> extends AbstractAppExporter<T> {

    // Excel中字号的范围, 单位磅
    private static final float MIN_FONT_SIZE = 1f;
    /**
     * 409 points is the largest font size Excel accepts.
     */
    private static final float MAX_FONT_SIZE = 409f;
    /**
     * Pixels per inch for every unit-to-pixel conversion in this class.
     */
    private static final int RESOLUTION = 96;

    /**
     * 导出时每张报表的纸张设置, 可为null
     */
    protected List paperSettingList;

    /**
     * 每张报表中要加批注的格子: ColumnRow -> 批注文字, 可为null
     */
    protected Map[] columnRowPostileMaps;

    /**
     * 一次导出中建过的字体: FRFont -> POIFontAction
     */
    protected Map hssfFontHash = new HashMap();

    /**
     * 一次导出中建过的样式: Style -> POI的CellStyle
     */
    protected Map hssfCellStyleHash = new HashMap();

    /**
     * 页面一页一页地写成Excel 2003, 每张报表一个sheet时用export(OutputStream, ResultWorkBook)
     */
    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        // Pages go through ExcelExporter, whose page export writes Excel 2003 whatever version is
        // set.
        ExcelExporter exporter = new ExcelExporter(paperSettingList);
        exporter.setVersion(isExcel2003());
        exporter.export(out, pageSet);
    }

    /**
     * 工作簿的每张报表写到POI工作簿中
     *
     * @param book                         结果工作簿
     * @param wb                           POI工作簿
     * @param nameList                     写报表时收集的单元格
     * @param exportNames                  写报表时收集的公式
     * @param reportLists                  放入导出的报表
     * @param paperSettingListCanBeRemoved 导出完纸张设置是否还要用
     */
    protected void exportBook(ResultWorkBook book, POIWorkbookAction wb, List nameList, List<String> exportNames,
                              List<Report> reportLists, boolean paperSettingListCanBeRemoved) throws Exception {
        // Every report is listed before any is written, so each innerExportReports call sees the
        // whole list. reportLists must be empty on entry, because reports are read back by the
        // same index.
        for (int i = 0; i < book.getReportCount(); i++) {
            reportLists.add(book.getReport(i));
        }
        for (int i = 0; i < book.getReportCount(); i++) {
            Report report = reportLists.get(i);
            if (report instanceof ResultECReport) {
                innerExportReports((ResultECReport) report, book, wb, nameList, exportNames, reportLists, i);
            }
        }
        // 没有sheet的工作簿Excel打不开
        if (wb.getNumberOfSheets() == 0) {
            wb.getWorkbook().createSheet();
        }
    }

    /**
     * 一张报表写成一个或多个sheet
     */
    protected abstract void innerExportReports(ResultECReport eCReport, ResultWorkBook resultReport,
                                               POIWorkbookAction wb, List nameList, List<String> retValue,
                                               List<Report> reportList, int i);

    /**
     * @return 导出文件的打开密码, 没有时为null
     */
    protected String getPassword(ResultWorkBook book) {
        ReportExportAttr attr = book.getReportExportAttr();
        return attr == null ? null : attr.getExcelExportAttr().getPassword();
    }

    /**
     * 工作簿的默认字体设为报表的默认字体
     */
    protected void setDefaultFont(POIWorkbookAction wb) {
        FRFont frFont = Style.DEFAULT_STYLE.getFRFont();
        if (frFont == null) {
            frFont = FRFont.getInstance();
        }
        // Font 0 is the workbook's default font, used by cells without a font of their own.
        Font font = wb.getWorkbook().getFontAt((short) 0);
        font.setFontName(frFont.getName());
        font.setFontHeight(toTwips(frFont.getSize2D()));
    }

    /**
     * 保留在结果中的求和公式改写为Excel的公式
     *
     * @param fx      模板中的公式
     * @param elvalue 结果中的公式
     * @param formula 公式
     * @param anyway  为true时不合并区域
     */
    protected abstract String dealWithSumFormula(String fx, Object elvalue, BaseFormula formula, boolean anyway);

    /**
     * 按格式检查值, 数字格式的数字文本要作为数字写
     */
    protected abstract Object checkNumberFormat(Format format, Object elValue);

    /**
     * @param x 在格子中的水平偏移, 像素
     * @return 锚点的水平偏移
     */
    protected abstract int getFloatLeftMax(double x);

    /**
     * @param y 在格子中的垂直偏移, 像素
     * @return 锚点的垂直偏移
     */
    protected abstract int getFloatTopMax(double y);

    /**
     * 公式的值: 保留公式或公式的结果
     */
    protected abstract Object evalFormulaValue(Object obj, boolean isNormal, boolean reserveFormula, List nameList,
                                               POICellAction poiCell, Calculator calculator, List retValue);

    /**
     * 单元格要写到Excel中的值: 公式先求出要写的值(不导出隐藏行列时, 公式中的引用改为导出后的位置),
     * 按HTML显示的文字和富文本写成Excel的富文本, 再按格式检查.
     *
     * @param isNormal       是否导出隐藏的行
     * @param reserveFormula 是否导出隐藏的列
     * @param rowHeightList  导出的行高
     * @param colWidthList   导出的列宽
     */
    public Object evalCellValue(CellElement ce, boolean isNormal, boolean reserveFormula, List nameList,
                                POICellAction poiCell, Calculator calculator, Style cellStyle, List retValue,
                                CellGUIAttr cellGUIAttr, DynamicUnitList rowHeightList, DynamicUnitList colWidthList,
                                int startX, int startY, int endX, int endY, POIWorkbookAction workBook) {
        Object value = ce.getShowValue();
        if (value instanceof BaseFormula) {
            // References are rewritten only when hidden rows or columns are left out, since only
            // then do cell positions move.
            if (!isNormal || !reserveFormula) {
                value = moveFormulaReferences((BaseFormula) value, ce, calculator);
            }
            value = evalFormulaValue(value, isNormal, reserveFormula, nameList, poiCell, calculator, retValue);
        }
        if (cellGUIAttr != null && cellGUIAttr.isShowAsHTML() && value instanceof String) {
            // Without a cell style, the default style is used in its place.
            value = RichTextConverter.html2RichText((String) value, cellStyle == null ? Style.DEFAULT_STYLE : cellStyle);
        }
        if (value instanceof RichText) {
            value = createRichString((RichText) value, workBook);
        }
        // Runs last, so a number held as text can still be written as a number.
        return checkNumberFormat(cellStyle == null ? null : cellStyle.getFormat(), value);
    }

    private Object moveFormulaReferences(BaseFormula formula, CellElement ce, Calculator calculator) {
        // Plain formulas, or no calculator, are returned unchanged.
        if (!(formula instanceof ResultFormula) || calculator == null) {
            return formula;
        }
        try {
            // The clone keeps the computed result; only the transferred content is rewritten for
            // this cell's position.
            ResultFormula moved = (ResultFormula) formula.clone();
            moved.setResult(formula.getResult());
            moved.setTransferContent(calculator.exStatement(ColumnRow.valueOf(ce.getColumn(), ce.getRow()),
                    ((ResultFormula) formula).getTransferContent()));
            return moved;
        } catch (CloneNotSupportedException e) {
            return formula;
        }
    }

    private Object createRichString(RichText richText, POIWorkbookAction workBook) {
        // The full text is built first because the POI rich string is created from it; fonts are
        // then applied by offset.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < richText.getContentSize(); i++) {
            String s = richText.getContent(i).getText();
            text.append(s == null ? "" : s);
        }
        POIRichStringAction richString = initRichString(text.toString());
        int start = 0;
        for (int i = 0; i < richText.getContentSize(); i++) {
            RichChar richChar = richText.getContent(i);
            // Runs lie end to end: texts "ab" and "cde" get ranges 0-2 and 2-5. Null text counts
            // as empty, and empty runs or runs without a style get no font.
            int end = start + (richChar.getText() == null ? 0 : richChar.getText().length());
            if (end > start && richChar.getStyle() != null) {
                POIFontAction font = getCachedFont(workBook, richChar.getStyle().getFRFont());
                if (font != null) {
                    richString.applyFont(start, end, font);
                }
            }
            start = end;
        }
        return richString.getRichString();
    }

    /**
     * 字号调到Excel能用的值: 1到409磅, 以半磅为单位. 不用调时返回原样式.
     */
    protected Style adjustProperFontSize(Style style) {
        FRFont font = style.getFRFont();
        if (font == null) {
            return style;
        }
        // Rounded to the nearest half point, then clamped: 10.3 becomes 10.5, 0.2 becomes 1, and
        // 500 becomes 409.
        float size = Math.round(font.getSize2D() * 2) / 2f;
        size = Math.max(MIN_FONT_SIZE, Math.min(MAX_FONT_SIZE, size));
        // No new style is derived when the size is already valid.
        return size == font.getSize2D() ? style : style.deriveFRFont(font.applySize(size));
    }

    /**
     * 报表样式的对齐, 换行, 旋转, 边框, 字体和格式设到POI样式上; 颜色由子类设置.
     */
    protected void executeCellStyle(POIWorkbookAction wb, POICellStyleAction cellStyle, Style style) {
        CellStyle cs = cellStyle.getCellStyle();
        cs.setAlignment(toExcelAlignment(style.getHorizontalAlignment()));
        cs.setVerticalAlignment(toExcelVerticalAlignment(style.getVerticalAlignment()));
        cs.setWrapText(style.getTextStyle() == Style.TEXTSTYLE_WRAPTEXT);
        // Both single-line and multi-line font adjusting map to Excel's shrink to fit.
        cs.setShrinkToFit(style.getTextStyle() == Style.TEXTSTYLE_SINGLELINEADJUSTFONT
                || style.getTextStyle() == Style.TEXTSTYLE_MULTILINEADJUSTFONT);
        // 竖排文字在Excel中用255
        cs.setRotation(style.getVerticalText() == Style.VERTICALTEXT ? (short) 255 : getRotation(style));
        cs.setBorderTop(toExcelBorder(style.getBorderTop()));
        cs.setBorderLeft(toExcelBorder(style.getBorderLeft()));
        cs.setBorderBottom(toExcelBorder(style.getBorderBottom()));
        cs.setBorderRight(toExcelBorder(style.getBorderRight()));
        // Fonts come from the cache, so each distinct FRFont creates one POI font per export.
        POIFontAction font = getCachedFont(wb, style.getFRFont());
        if (font != null) {
            cs.setFont(font.getFont());
        }
        String formatCode = toExcelFormat(style.getFormat());
        if (formatCode != null) {
            cs.setDataFormat(getFormat(wb, formatCode));
        }
    }

    /**
     * Cached by FRFont. A failed creation is not cached, so it is tried again on the next use.
     */
    private POIFontAction getCachedFont(POIWorkbookAction wb, FRFont frFont) {
        if (frFont == null) {
            return null;
        }
        POIFontAction font = (POIFontAction) hssfFontHash.get(frFont);
        if (font == null) {
            font = createFont(wb, frFont);
            if (font == null || font.getFont() == null) {
                return null;
            }
            hssfFontHash.put(frFont, font);
        }
        return font;
    }

    /**
     * @return 样式的旋转角度, Excel的表示
     */
    protected abstract short getRotation(Style style);

    /**
     * 在工作簿中建与java字体一样的字体
     */
    public abstract POIFontAction createFont(POIWorkbookAction poiWorkbook, java.awt.Font font);

    /**
     * 单元格的分页属性设为sheet的分页符
     *
     * @param startX 起始列
     * @param startY 起始行
     * @param endX   结束列(含)
     * @param endY   结束行(含)
     */
    public void setColumnRowBreak(CellElement ce, POISheetAction sheet, int startX, int startY, int endX, int endY) {
        CellPageAttr pageAttr = ce.getCellPageAttr();
        if (pageAttr == null) {
            return;
        }
        if (pageAttr.isPageAfterRow()) {
            // Excel breaks fall after the given row or column.
            sheet.setRowBreak(endY);
        }
        // A break before a row is a break after the row above it. Row 0 has no row above, so the
        // break is skipped.
        if (pageAttr.isPageBeforeRow() && startY > 0) {
            sheet.setRowBreak(startY - 1);
        }
        if (pageAttr.isPageAfterColumn()) {
            sheet.setColumnBreak(endX);
        }
        // The same holds for columns: there is no break before column 0.
        if (pageAttr.isPageBeforeColumn() && startX > 0) {
            sheet.setColumnBreak(startX - 1);
        }
    }

    /**
     * 字体的下划线, 删除线, 上下标
     */
    protected void createComplexFont4FR(FRFont frFont, POIFontAction fontAction) {
        Font font = fontAction.getFont();
        if (frFont.getUnderline() == Style.LINE_NONE) {
            font.setUnderline(Font.U_NONE);
        } else if (frFont.getUnderline() == Style.LINE_DOUBLE) {
            font.setUnderline(Font.U_DOUBLE);
        } else {
            font.setUnderline(Font.U_SINGLE);
        }
        font.setStrikeout(frFont.isStrikethrough());
        // Superscript wins when both flags are set; with neither, the offset stays as created.
        if (frFont.isSuperscript()) {
            font.setTypeOffset(Font.SS_SUPER);
        } else if (frFont.isSubscript()) {
            font.setTypeOffset(Font.SS_SUB);
        }
    }

    /**
     * @return 格式代码在工作簿中的序号
     */
    protected abstract short getFormat(POIWorkbookAction workbook, String formatCode);

    /**
     * @return 该文字的POI富文本
     */
    protected abstract POIRichStringAction initRichString(String str);

    /**
     * 在工作簿中新建字体, 设名字, 字号, 粗体和斜体, 放入fontAction
     */
    protected POIFontAction createSimpleFont(POIWorkbookAction wb, FontAdapter font, POIFontAction fontAction, String fontName) {
        Font poiFont = wb.getWorkbook().createFont();
        poiFont.setFontName(fontName);
        // Clamped to 1-409 points before conversion: 12 points become 240 twips.
        poiFont.setFontHeight(toTwips(Math.max(MIN_FONT_SIZE, Math.min(MAX_FONT_SIZE, font.getSize()))));
        poiFont.setBold(font.isBold());
        poiFont.setItalic(font.isItalic());
        fontAction.setFont(poiFont);
        return fontAction;
    }

    /**
     * 悬浮元素在Excel中的位置: 按行高列宽找出左上角和右下角所在的格子和偏移
     *
     * @param rowHeightList 导出的行高
     * @param colWidthList  导出的列宽
     */
    protected POIPictureLocation locateFloatElementInExcel(FloatElement floatElem, DynamicUnitList rowHeightList,
                                                           DynamicUnitList colWidthList, ElementCase reportType, Object obj) {
        // Distances are in pixels at 96 dpi, the same scale locate reads lengths in.
        double left = floatElem.getLeftDistance().toPixD(RESOLUTION);
        double top = floatElem.getTopDistance().toPixD(RESOLUTION);
        double[] firstCol = locate(colWidthList, left);
        double[] firstRow = locate(rowHeightList, top);
        // The right and bottom edges are found from left plus width and top plus height.
        double[] secondCol = locate(colWidthList, left + floatElem.getWidth().toPixD(RESOLUTION));
        double[] secondRow = locate(rowHeightList, top + floatElem.getHeight().toPixD(RESOLUTION));
        return new POIPictureLocation((int) firstCol[0], (int) firstRow[0], getFloatLeftMax(firstCol[1]), getFloatTopMax(firstRow[1]),
                (int) secondCol[0], (int) secondRow[0], getFloatLeftMax(secondCol[1]), getFloatTopMax(secondRow[1]));
    }

    /**
     * @return {所在的序号, 在其中的偏移}, 像素
     */
    private static double[] locate(DynamicUnitList list, double position) {
        double start = 0;
        int index = 0;
        // With a positive default, the walk runs on into default-sized entries until the position
        // is reached.
        while (true) {
            // Indexes past the list read the list's default value.
            double length = list.get(index).toPixD(RESOLUTION);
            // 超出列表后长度都是默认值, 默认值为0时停在最后
            if (index >= list.size() && length <= 0) {
                return new double[]{index, 0};
            }
            // A position on a boundary belongs to the next entry. With widths 64 and 64, position
            // 64 gives index 1, offset 0, and position 100 gives index 1, offset 36. Zero lengths
            // inside the list are passed over.
            if (position < start + length) {
                return new double[]{index, position - start};
            }
            start += length;
            index++;
        }
    }

    private static short toTwips(float points) {
        // 20 twips per point; 409 points is 8180, well inside a short.
        return (short) Math.round(points * 20);
    }

    private static short toExcelAlignment(int alignment) {
        switch (alignment) {
            case Style.LEFT:
                return CellStyle.ALIGN_LEFT;
            case Style.CENTER:
                return CellStyle.ALIGN_CENTER;
            case Style.RIGHT:
                return CellStyle.ALIGN_RIGHT;
            case Style.DISTRIBUTED:
                // Distributed alignment becomes justify.
                return CellStyle.ALIGN_JUSTIFY;
            default:
                return CellStyle.ALIGN_GENERAL;
        }
    }

    private static short toExcelVerticalAlignment(int alignment) {
        switch (alignment) {
            case Style.TOP:
                return CellStyle.VERTICAL_TOP;
            case Style.BOTTOM:
                return CellStyle.VERTICAL_BOTTOM;
            default:
                // Anything but top or bottom, including unknown values, is centred.
                return CellStyle.VERTICAL_CENTER;
        }
    }

    /**
     * 报表的线型与Excel的边框只在细点线和虚点线上不同
     */
    private static short toExcelBorder(int lineStyle) {
        switch (lineStyle) {
            case Style.LINE_HAIR:
                return CellStyle.BORDER_HAIR;
            case Style.LINE_DOT:
                return CellStyle.BORDER_DOTTED;
            default:
                // Other line styles pass through by number, so their values must equal POI's
                // border codes. Values outside 0 to LINE_SLANTED_DASH_DOT become no border.
                return lineStyle < 0 || lineStyle > Style.LINE_SLANTED_DASH_DOT ? CellStyle.BORDER_NONE : (short) lineStyle;
        }
    }

    /**
     * 报表的格式转成Excel的格式代码, 没有格式时为null
     */
    private static String toExcelFormat(Format format) {
        if (format instanceof TextFormat) {
            // TextFormat makes Excel treat the cell as text.
            return "@";
        }
        if (format instanceof DecimalFormat) {
            // Excel quotes literal text with double quotes, so single quotes from the Java pattern
            // are swapped.
            return ((DecimalFormat) format).toPattern().replace('\'', '"');
        }
        if (format instanceof SimpleDateFormat) {
            return toExcelDatePattern(((SimpleDateFormat) format).toPattern());
        }
        return null;
    }

    /**
     * java的日期格式转成Excel的: 月和分钟都用m, 小时用h, 毫秒用000, 上下午用AM/PM, 星期用ddd.
     */
    private static String toExcelDatePattern(String pattern) {
        // Example: "yyyy-MM-dd HH:mm:ss" becomes "yyyy-mm-dd hh:mm:ss"; Excel reads m after h or
        // before s as minutes.
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            // Quotes become double quotes, and everything between them is copied unchanged.
            if (c == '\'') {
                quoted = !quoted;
                sb.append('"');
            } else if (quoted) {
                sb.append(c);
            } else if (c == 'M') {
                sb.append('m');
            } else if (c == 'H' || c == 'k' || c == 'K') {
                sb.append('h');
            } else if (c == 'S') {
                // Each S becomes 0, so SSS becomes 000.
                sb.append('0');
            } else if (c == 'a') {
                // With AM/PM in the format, Excel shows h on a 12-hour clock.
                sb.append("AM/PM");
            } else if (c == 'E') {
                sb.append("ddd");
                // A run of E, as in EEEE, becomes a single ddd.
                while (i + 1 < pattern.length() && pattern.charAt(i + 1) == 'E') {
                    i++;
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
