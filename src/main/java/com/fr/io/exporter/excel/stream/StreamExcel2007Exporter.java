/*
 * Writes a calculated report workbook to an .xlsx stream through POI's streaming SXSSF workbook,
 * which keeps a window of 100 rows in memory. export resets the per-run caches, builds the
 * workbook and its formula-evaluation view, then passes control to the base class's exportBook,
 * which calls back into innerExportReports. That method cuts each element-case report into blocks
 * within the 2007 row and column limits and hands each block to a StreamExcelReportExporter as its
 * own sheet. The report's Style and Font objects are converted to POI objects and cached in shared
 * hash maps, so equal styles reuse one POI style. The workbook is disposed after writing, and also
 * when writing throws.
 */
package com.fr.io.exporter.excel.stream;

import com.fr.base.BaseFormula;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.PatternBackground;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.io.attr.ExcelExportAttr;
import com.fr.io.attr.ReportExportAttr;
import com.fr.io.core.ExcelExporterReport;
import com.fr.io.exporter.AbstractExcelExporter;
import com.fr.io.exporter.POIPictureLocation;
import com.fr.io.exporter.poi.wrapper.POICellAction;
import com.fr.io.exporter.poi.wrapper.POIFontAction;
import com.fr.io.exporter.poi.wrapper.POIRichStringAction;
import com.fr.io.exporter.poi.wrapper.POISheetAction;
import com.fr.io.exporter.poi.wrapper.POIWorkbookAction;
import com.fr.io.exporter.poi.wrapper.XssfCellStyleWrapper;
import com.fr.io.exporter.poi.wrapper.XssfFontWrapper;
import com.fr.io.exporter.poi.wrapper.XssfRichStringWrapper;
import com.fr.io.exporter.poi.wrapper.XssfWorkbookWrapper;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PaperSettingProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.script.Calculator;
import com.fr.stable.ExportConstants;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.ObjectHolder;
import org.apache.poi.ss.formula.FormulaParser;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.xssf.streaming.SXSSFEvaluationWorkbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.extensions.XSSFCellBorder;
import com.fr.web.core.reserve.ExportFactory;
import com.fr.web.core.utils.ExportUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.io.OutputStream;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

public class StreamExcel2007Exporter<T> extends AbstractExcelExporter<T> {
    /**
     * Built lazily for cells that have no Style, then shared by all of them; reset at the start of
     * each export because it belongs to one workbook.
     */
    protected XSSFCellStyle defaultXSSFCellStyle = null;
    /**
     * Reset to null per export; getXSSFDataFormat returns it when set and otherwise asks the
     * workbook.
     */
    protected DataFormat format = null;
    /**
     * Used by FormulaParser in dealWithFormula to resolve references; recreated for every export,
     * since it wraps one workbook.
     */
    private SXSSFEvaluationWorkbook evaluator;

    public StreamExcel2007Exporter() {
        this(null);
    }

    public StreamExcel2007Exporter(List<PaperSettingProvider> paperSettingList) {
        this.paperSettingList = paperSettingList;
    }

    @Override
    public void export(OutputStream os, ResultWorkBook reportBook) throws Exception {
        export(os, reportBook, false);
    }

    public void export(OutputStream os, ResultWorkBook reportBook, boolean useTemplate) throws Exception {
        // 判断报表是否为空
        if (reportBook == null) {
            throw new Exception("Report can not be null!");
        }

        // 得到报表的所有单元报表
        List cellReportList = new ArrayList();

        // 将全局的的属性都置为初始化的状态
        defaultXSSFCellStyle = null;
        // Cached fonts and styles belong to the previous workbook, so they are cleared before a
        // new one is made.
        hssfFontHash.clear();
        hssfCellStyleHash.clear();
        format = null;
        SXSSFWorkbook wb = null;
        try {
            // Row window of 100, no temp-file compression, shared strings table on; catching
            // Throwable also covers a missing constructor, which falls back to the plain 100-row
            // window.
            wb = new SXSSFWorkbook(null, 100, false, true);
        }catch (Throwable e){
            wb = new SXSSFWorkbook(100);
        }
        // Must exist before exportBook runs, because formulas are checked against it while cells
        // are written.
        evaluator = SXSSFEvaluationWorkbook.create(wb);

        setDefaultFont(new XssfWorkbookWrapper(wb));

        List nameList = new ArrayList();
        List reportList = new ArrayList();
        exportBook(reportBook, new XssfWorkbookWrapper(wb), nameList, reportList, cellReportList, useTemplate);

        // A report password is not applied to the xlsx output; only an error is logged.
        if (StringUtils.isNotEmpty(getPassword(reportBook))) {
            FRContext.getLogger().error(Inter.getLocText("FR-Engine_Excel2007-not-support-pwd"));
        }


        try {
            // If writing fails, dispose still removes the temporary files behind flushed rows
            // before the exception is rethrown.
            wb.write(os);
        } catch (Exception e) {
            wb.dispose();
            throw e;
        }

        os.flush();
        wb.dispose();
    }

    /**
     * Parsing first rejects formulas POI cannot represent; on any exception the cell becomes text
     * with a leading "=", so the formula stays visible instead of breaking the file.
     */
    protected void dealWithFormula(Cell tempCell, String formula) {
        try {
            FormulaParser.parse(formula, evaluator, 0, 0);
            tempCell.setCellType(Cell.CELL_TYPE_FORMULA);
            tempCell.setCellFormula(formula);
        } catch (Exception ex) {
            tempCell.setCellType(Cell.CELL_TYPE_STRING);
            tempCell.setCellValue("=" + formula);
        }
    }

    @Override
    protected String dealWithSumFormula(String fx, Object elvalue, BaseFormula formula, boolean anyway) {
        // The transfer content is expected to be a comma-separated list of cell references when a
        // sum can be collapsed.
        String valueContent = ((ResultFormula) elvalue).getTransferContent();
        String returnRes;
        // Example: fx "=SUM(A1:A3)" with content "B2,B3,B4" passes the check, so the split gives
        // B2..B4 and the result is "B2:B4"; otherwise the content is used, or the formula's own
        // text when the content is just "=".
        if (anyway || !checkSumValid(fx, valueContent)) {
            String contentStr = valueContent;
            returnRes= ComparatorUtils.equals(contentStr, "=") ? formula.getContent() : contentStr;
        } else {
            String[] valueAry = valueContent.split(",");
            returnRes=  valueAry[0] + ":" + valueAry[valueAry.length - 1];
        }
        return returnRes;
    }

    private boolean checkSumValid(String formula, String EvalValue){
        try{
            // Example: "=SUM(A1:A3)" splits on brackets, colons and commas into "=SUM","A1","A3",
            // which is three parts and passes; "=SUM(A1:A3,B1)" gives four parts and fails.
            return StringUtils.perfectStart(formula, "=").replaceAll(" ", "").toUpperCase().indexOf("=SUM(") != -1 &&
                    formula.indexOf(":") != -1 &&
                    formula.split("[(:,)]").length == 3 &&
                    EvalValue.indexOf(",") != -1;
        }catch (Exception e){//转来转去的有可能报错。
            // Any exception, such as a null evaluated value, counts as not collapsible, so the
            // caller keeps the raw content.
            return false;
        }
    }

    @Override
    protected void innerExportReports(ResultECReport eCReport, ResultWorkBook resultReport,
                                      POIWorkbookAction wb, List nameList, List<String> retValue, List<Report> reportList,
                                      int i) {
        // The outer loop steps through column blocks and the inner loop through row blocks, so a
        // report larger than the limits becomes several sheets.
        int reportColumnCount = eCReport.getColumnCount();
        int reportHeight = eCReport.getRowCount();
        Point topLeftPoint = new Point(0, 0);
        // Not reset per column block: the first sheet gets the plain report name and later ones
        // "_2", "_3" and so on across all blocks.
        int pageIndex = 1;
        while (topLeftPoint.x < reportColumnCount) {
            topLeftPoint.y = 0;
            while (topLeftPoint.y < reportHeight) {
                try {
                    // The last block in each direction takes only the remaining rows or columns.
                    int partHeight = Math.min(reportHeight - topLeftPoint.y, ExportConstants.MAX_ROWS_2007);
                    int partWidth = Math.min(reportColumnCount - topLeftPoint.x, ExportConstants.MAX_COLS_2007);
                    final ExcelExporterReport exportReport = new ExcelExporterReport(eCReport, topLeftPoint.x, topLeftPoint.y, partWidth, partHeight);

                    innerExportReport(exportReport, resultReport.getReportExportAttr(),
                            resultReport.getReportName(i) + (pageIndex == 1 ? "" : "_" + Integer.toString(pageIndex)),
                            (SXSSFWorkbook) wb.getWorkbook(), nameList, retValue, i);
                } catch (Exception ex) {
                    // A failing block is logged and skipped, so the remaining blocks still become
                    // sheets.
                    FRContext.getLogger().error(ex.getMessage());
                }
                topLeftPoint.y += ExportConstants.MAX_ROWS_2007;
                pageIndex++;
            }
            topLeftPoint.x += ExportConstants.MAX_COLS_2007;
        }
    }



    @Override
    protected Object checkNumberFormat(Format format, Object elValue) {
        return ExportUtils.checkExcel2007NumberFormat(format, elValue);
    }

    protected void innerExportReport(Report tempReport, ReportExportAttr reportExportAttr,
                                     String reportName, SXSSFWorkbook wookBook, List nameList, List retValue, int reportIndex) throws Exception {

        // Missing export attributes fall back to default Excel attributes.
        ExcelExportAttr excelExportAttr = reportExportAttr == null ? new ExcelExportAttr() : reportExportAttr.getExcelExportAttr();

        // The exporter passes itself so the sheet writer can call back for styles, fonts and cell
        // values.
        new StreamExcelReportExporter((ElementCase) tempReport, reportName, wookBook, nameList, retValue, excelExportAttr,
                reportIndex, this.paperSettingList, this.columnRowPostileMaps,this).export();
    }

    @Override
    protected int getFloatLeftMax(double x) {
        // Scales by 9525 and truncates, e.g. 10.5 becomes 100012.
        return (int) (9525 * x);
    }

    @Override
    protected int getFloatTopMax(double y) {
        return (int) (9525 * y);
    }

    private Object evalCellFormula(Object obj, boolean hasRange, boolean isNormal) {
        BaseFormula formula = (BaseFormula)obj;

        Object el ;

        // Only result formulas kept in the output are rebuilt; any other formula yields its
        // computed result.
        if (formula.isReserveInResult() && formula instanceof ResultFormula) {
            // 保留在结果中的公式，转换求和公式后重新构建
            String fx = formula.getContent();
            // evalFormulaValue passes its isNormal as hasRange and reserveFormula as isNormal, so
            // the range collapse is tried only when both are true.
            el = dealWithSumFormula(fx, obj, formula, !hasRange || !isNormal);
            // The chosen text is rebuilt into a formula object, so callers get a formula rather
            // than a string.
            el = BaseFormula.createFormulaBuilder().build(el.toString());
        } else {
            el = formula.getResult();
        }
        return el;
    }

    @Override
    public Object evalCellValue(CellElement ce, boolean isNormal, boolean reserveFormula, List nameList,
                                POICellAction poiCell, Calculator calculator, Style cellStyle, List retValue, CellGUIAttr cellGUIAttr,
                                DynamicUnitList colWidthList, DynamicUnitList rowHeightList, int startX, int startY, int endX, int endY, POIWorkbookAction workBook) {
        Object el = super.evalCellValue(ce, isNormal, reserveFormula, nameList, poiCell, calculator, cellStyle, retValue, cellGUIAttr, colWidthList, rowHeightList, startX, startY, endX, endY, workBook);

        return el;
    }

    @Override
    protected Object evalFormulaValue(Object obj, boolean isNormal, boolean reserveFormula, List nameList, POICellAction poiCell, Calculator calculator, List retValue) {
        return evalCellFormula(obj, isNormal, reserveFormula);
    }

    private Style dealBackgroundStyle(Style style) {
        Background background = style.getBackground();
        if(background != null){
            // If the "excel" export operation cannot handle the background, so that traversal
            // returns null, the background is dropped from the style.
            ObjectHolder holder = new ObjectHolder(ExportFactory.getOperate("excel"));
            if (background.traverseForExport(holder) == null) {
                style = style.deriveBackground(null);
            }
        }
        return style;
    }

    public CellStyle createXSSFCellStyle(SXSSFWorkbook wb, Style style) {

        CellStyle newStyle;

        // A null style shares the single default style, created on first use.
        if (style == null) {
            if (defaultXSSFCellStyle == null) {
                defaultXSSFCellStyle = (XSSFCellStyle) wb.createCellStyle();
                executeXSSFCellStyle(wb, defaultXSSFCellStyle, Style.DEFAULT_STYLE);
            }
            newStyle = defaultXSSFCellStyle;
        } else {
            // The cache key is the adjusted style, so different input styles that convert to the
            // same result share one POI style.
            style = dealBackgroundStyle(adjustProperFontSize(style));
            newStyle = (XSSFCellStyle) hssfCellStyleHash.get(style);

            //做一组缓存把,那些不同格式的能转成同样的HSSFCellStyle
            if (newStyle == null) {
                newStyle = wb.createCellStyle();
                executeXSSFCellStyle(wb, (XSSFCellStyle) newStyle, style);
                hssfCellStyleHash.put(style, newStyle);
                // 4 为右对齐
                if (style.getHorizontalAlignment() == 4) {
                    newStyle.setIndention((short) (style.getPaddingRight() <= 2 ? 0 : style.getPaddingRight() / 27));
                } else {
                    newStyle.setIndention((short) (style.getPaddingLeft() <= 2 ? 0 : style.getPaddingLeft() / 27));
                }
            }
        }
        return newStyle;
    }

    private void executeXSSFCellStyle(SXSSFWorkbook wb, XSSFCellStyle newStyle, final Style style) {
        executeCellStyle(new XssfWorkbookWrapper(wb), new XssfCellStyleWrapper(newStyle), style);

        // 单独设置四条边框的颜色
        newStyle.setBorderColor(XSSFCellBorder.BorderSide.TOP, new XSSFColor(style.getBorderTopColor()));
        newStyle.setBorderColor(XSSFCellBorder.BorderSide.LEFT, new XSSFColor(style.getBorderLeftColor()));
        newStyle.setBorderColor(XSSFCellBorder.BorderSide.BOTTOM, new XSSFColor(style.getBorderBottomColor()));
        newStyle.setBorderColor(XSSFCellBorder.BorderSide.RIGHT, new XSSFColor(style.getBorderRightColor()));


        Background bg = style.getBackground();
        if(null != bg){
            if(bg instanceof com.fr.base.background.ColorBackground){

                ColorBackground cb = (ColorBackground)bg;
                // A color background without a color is treated as white.
                if(cb.getColor() == null){
                    cb = ColorBackground.getInstance(Color.WHITE);
                }

                // Colour fills use pattern 1 with the same color as both foreground and
                // background.
                newStyle.setFillPattern((short) 1);

                newStyle.setFillForegroundColor(new XSSFColor(cb.getColor()));

                newStyle.setFillBackgroundColor(new XSSFColor(cb.getColor()));
            }else if(bg instanceof com.fr.base.background.PatternBackground){
                PatternBackground pb = (PatternBackground)bg;

                // Pattern backgrounds use a fixed pattern code with their own two colors; other
                // background kinds leave the fill unset.
                newStyle.setFillPattern((short) 16);

                newStyle.setFillBackgroundColor(new XSSFColor(pb.getBackground()));

                newStyle.setFillForegroundColor(new XSSFColor(pb.getForeground()));
            }
        }

    }

    /**
     * 得到文字排版的方式
     *
     * @param style 单元格style.
     * @return 单元格的排版方式
     */
    @Override
    protected short getRotation(Style style) {
        // Angles outside [-90, 90] become 0; negative angles map to 90 minus the angle, e.g. -30
        // becomes 120, and positive ones pass through.
        int rotation = style.getRotation();
        if (rotation > 90 || rotation < -90) {
            rotation = 0;
        }
        if (rotation < 0) {
            rotation = 90 - rotation;
        }
        return (short) rotation;
    }

    @Override
    public POIFontAction createFont(POIWorkbookAction poiWorkbook, Font font) {
        // Unwraps the POI workbook and wraps the resulting XSSF font back into the font action
        // type.
        return new XssfFontWrapper(this.createFont((SXSSFWorkbook) poiWorkbook.getWorkbook(), font));
    }

    @Override
    public void setColumnRowBreak(CellElement ce, POISheetAction sheet, int startX, int startY, int endX, int endY) {
        super.setColumnRowBreak(ce, sheet, startX, startY, endX, endY);
    }

    /**
     * @param workbook xssfworkbook对象
     * @param font     font属性
     * @return poi中的xssfFont对象
     */
    public XSSFFont createFont(SXSSFWorkbook workbook, Font font) {
        // A null font yields a null POI font.
        if (font == null) {
            return null;
        }
        XSSFFont xssfFont = createSimpleXSSFFont(workbook, new JavaFontAdapter(font), font.getName());

        if (font instanceof FRFont) {
            FRFont frFont = (FRFont) font;

            Color color = frFont.getForeground();
            // This compares references, so only the Color.BLACK instance itself skips setting a
            // color; any other color object, even an equal black, is written.
            if (color != Color.BLACK) {
                xssfFont.setColor(new XSSFColor(color));
            }

            // The remaining FRFont attributes are applied through the base class on the wrapped
            // font.
            createComplexFont4FR(frFont, new XssfFontWrapper(xssfFont));
        }

        return xssfFont;
    }


    private DataFormat getXSSFDataFormat(SXSSFWorkbook wb) {
        return format == null ? wb.createDataFormat() : format;
    }

    @Override
    protected short getFormat(POIWorkbookAction workbook, String formatCode) {
        // Looks up the index for the format code in the workbook's data format table.
        return this.getXSSFDataFormat((SXSSFWorkbook) workbook.getWorkbook()).getFormat(formatCode);
    }

    @Override
    protected POIRichStringAction<XSSFRichTextString> initRichString(String str) {
        // Rich text for 2007 output uses XSSF strings, wrapped for the shared base-class code.
        return new XssfRichStringWrapper(new XSSFRichTextString(str));
    }

    private XSSFFont createSimpleXSSFFont(SXSSFWorkbook wb, FontAdapter font, String fontName) {
        // The base class fills a new XSSF font wrapper; the bare XSSFFont is taken back out.
        return (XSSFFont) createSimpleFont(new XssfWorkbookWrapper(wb), font, new XssfFontWrapper(), fontName)
                .getFont();
    }

    public POIPictureLocation getFloatElementLocation(FloatElement floatElem, DynamicUnitList colWidthList, DynamicUnitList rowHeightList, ElementCase reportType, Object obj) {
        // Float element placement is computed by the base class from the column widths and row
        // heights.
        return locateFloatElementInExcel(floatElem, colWidthList, rowHeightList, reportType, obj);
    }

}
