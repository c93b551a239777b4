/*
 * Writes one report's grid into a newly created sheet of a streaming xlsx workbook: page and print
 * setup, the cell values and styles, merged regions, picture and text-box float elements, column
 * widths, freeze panes and cell comments. Rows and columns of zero size can be dropped, so every
 * report coordinate is first shifted into a compacted "real" coordinate before a POI row, cell,
 * merge, break or anchor is made. Cells are read row by row from the report's iterator. POI rows
 * are created in increasing order, and vertical merges are carried forward so that rows they cover
 * still get styled cells. Value evaluation, style creation, formulas and page breaks are delegated
 * to the owning StreamExcel2007Exporter. export() must be the only entry point, since it fills the
 * hidden sets and size lists that every later step reads.
 */
package com.fr.io.exporter.excel.stream;

import com.fr.base.BaseFormula;
import com.fr.base.CustomConfigManager;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.TextFormat;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.types.StringNumberType;
import com.fr.general.Background;
import com.fr.general.DateUtils;
import com.fr.general.GeneralContext;
import com.fr.io.attr.ExcelExportAttr;
import com.fr.io.exporter.POIPictureLocation;
import com.fr.io.exporter.poi.wrapper.POISheetAction;
import com.fr.io.exporter.poi.wrapper.PaperSettingWrapper;
import com.fr.io.exporter.poi.wrapper.XssfCellWrapper;
import com.fr.io.exporter.poi.wrapper.XssfClientAnchorWrapper;
import com.fr.io.exporter.poi.wrapper.XssfFooterWrapper;
import com.fr.io.exporter.poi.wrapper.XssfHeaderWrapper;
import com.fr.io.exporter.poi.wrapper.XssfPatriarchWrapper;
import com.fr.io.exporter.poi.wrapper.XssfPrintSetupWrapper1;
import com.fr.io.exporter.poi.wrapper.XssfSheetWrapper;
import com.fr.io.exporter.poi.wrapper.XssfWorkbookWrapper;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.fun.CommentExcelProcessor;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.ExTool;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFTextBox;
import org.openxmlformats.schemas.drawingml.x2006.main.STTextAnchoringType;
import com.fr.web.core.utils.ExportUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 仅2007版以后的xlsx报表导出;
 * 仅供StreamExcel2007Exporter使用
 */
public class StreamExcelReportExporter {

    /**
     * Upper bound passed to setColumnWidth; a computed width above this value is clamped to it.
     */
    private static final int MAX_COLUMN_WIDTH = 65280;
    /**
     * Used to drop the sub-second part of dates by integer division and multiplication.
     */
    private static final int MILLISECOND_PER_SEC = 1000;

    //隐藏行集合
    private Set<Integer> hiddenRowList = new HashSet<Integer>();
    //隐藏列集合
    private Set<Integer> hiddenColList = new HashSet<Integer>();

    /**
     * The element case being exported; it is cast to Report where page settings, headers, footers
     * and the hidden-cell tool need it.
     */
    private ElementCase report;
    //页面设置
    private List paperSettingList;
    /**
     * Row heights of the report; initHiddenSet removes zero-height entries when hidden rows are
     * not exported, so indices then match real POI rows.
     */
    private DynamicUnitList rowHeightList;
    /**
     * Column widths, compacted like rowHeightList; setColumnWidth and scalePic index it with real
     * column numbers.
     */
    private DynamicUnitList columnWidthList;
    /**
     * Export options: sheet password, and whether hidden rows and columns are kept.
     */
    private ExcelExportAttr eea;
    /**
     * Index of this report within paperSettingList and columnRowPostileMaps.
     */
    private int reportIndex;
    /**
     * Lists handed unchanged to the exporter's evalCellValue for each cell value.
     */
    private List xssfCellList;
    private List xssfCellFormulaList;

    private String sheetName;
    private SXSSFWorkbook wb;

    /**
     * Created in the constructor, so each instance owns exactly one new sheet of wb.
     */
    private Sheet xssfSheet;
    /**
     * Drawing used for pictures, float-element images and text boxes.
     */
    private XSSFDrawing patriarch;
    /**
     * Second drawing handle used for comments; it stays null unless this report has a comment map
     * or a comment processor is registered.
     */
    private Drawing patr;
    /**
     * One map per report, indexed by reportIndex, from a real ColumnRow to comment text.
     */
    protected Map[] columnRowPostileMaps;

    /**
     * Calculator passed to value evaluation; setAttr4ECReportSIL attaches the hidden-cell tool to
     * it.
     */
    private Calculator cal = Calculator.createCalculator();
    private StreamExcelHiddenCellsTool ex_tool = new StreamExcelHiddenCellsTool();

    private StreamExcel2007Exporter exporter;

    /**
     * 构造函数
     *
     * @param sheetName           sheet名称
     * @param wb                  工作簿
     * @param xssfCellList        单元格集
     * @param xssfCellFormulaList 公式格集
     * @param eea                 导出属性
     * @param paperSettingList    页面设置集合
     * @param exporter      导出类引用
     */
    protected StreamExcelReportExporter(ElementCase report, String sheetName, SXSSFWorkbook wb, List xssfCellList,
                                        List xssfCellFormulaList, ExcelExportAttr eea, int reportIndex,
                                        List paperSettingList, Map[] columnRowPostileMaps, StreamExcel2007Exporter exporter) {
        // The sheet, its protection and its drawing are all made here, so building the object
        // already adds a sheet to wb even if export() is never called.
        this.report = report;
        this.sheetName = sheetName;
        this.wb = wb;
        this.paperSettingList = paperSettingList;
        this.eea = eea;
        this.reportIndex = reportIndex;
        this.xssfCellList = xssfCellList;
        this.xssfCellFormulaList = xssfCellFormulaList;
        this.xssfSheet = wb.createSheet();
        this.columnRowPostileMaps = columnRowPostileMaps;
        // A non-empty password protects the whole sheet; an empty or null one leaves it
        // unprotected.
        if (StringUtils.isNotEmpty(eea.getProtectedWord())) {
            xssfSheet.protectSheet(eea.getProtectedWord());
        }
        this.patriarch = (XSSFDrawing) xssfSheet.createDrawingPatriarch();
        // The comment drawing is needed only when this report has comment text to attach.
        if (this.columnRowPostileMaps != null && this.columnRowPostileMaps[reportIndex] != null) {
            this.patr = xssfSheet.createDrawingPatriarch();
        }
        this.exporter = exporter;
    }

    /**
     * Step order matters: the hidden sets must be built after the size lists are read and before
     * freezing, the calculator setup and cell export, which all read them. Column widths are set
     * last, from the compacted list.
     */
    public void export() {
        setSheetName();
        initPageSetting();
        // The iterator is taken before the size lists are compacted; it yields report cells, which
        // are mapped to real positions later.
        Iterator iterator =report.cellIterator();
        this.rowHeightList = ReportHelper.getRowHeightList(report);
        this.columnWidthList = ReportHelper.getColumnWidthList(report);
        //初始化隐藏集合
        initHiddenSet();
        setFreeze();
        setAttr4ECReportSIL();
        exportCells(iterator);
        exportFloatElement();
        setColumnWidth();
        // An optional registered processor adds its own comments after the cells exist; it gets a
        // drawing even when the constructor made none.
        CommentExcelProcessor commentExcelProcessor = (CommentExcelProcessor) ExtraReportClassManager.getInstance().getSingle("CommentExcelProcessor");
        if (commentExcelProcessor != null) {
            if (patr == null) { // 再检测一遍
                patr = xssfSheet.createDrawingPatriarch();
            }
            commentExcelProcessor.addCellComment(xssfSheet, this.report, patr);
        }
    }

    private void setSheetName() {
        ExportUtils.setSheetName(new XssfWorkbookWrapper(wb), this.sheetName);
    }

    private void initPageSetting() {
        initECReportAndBlockPageSetting();
        // Default width in characters for columns that setColumnWidth does not size.
        xssfSheet.setDefaultColumnWidth(9);
    }

    //ECReport页面设置 设置打印方向，打印缩放比例，打印边距，图纸大小，页眉页脚等
    private void initECReportAndBlockPageSetting() {
        // Margins, print setup, header and footer all come from the report's settings combined
        // with the per-report paper setting at reportIndex.
        ReportSettingsProvider reportSettings = ReportUtils.getReportSettings((com.fr.report.report.Report) report);
        PaperSettingWrapper paperSettingWrapper = new PaperSettingWrapper(paperSettingList, reportIndex, reportSettings);
        //设置打印页边距
        ExportUtils.dealWithAlignAndMargin(new XssfSheetWrapper(xssfSheet), reportSettings, paperSettingWrapper.getMargin());
        //设置打印设置
        ExportUtils.dealWithPrintSetUp(new XssfPrintSetupWrapper1(xssfSheet.getPrintSetup()), paperSettingWrapper.getPaperSize(), paperSettingWrapper.getOrientation(), reportSettings);
        //页眉处理
        if (reportSettings.getHeaderHeight().more_than_zero()) {
            ExportUtils.applyReportHFHeader(((com.fr.report.report.Report) report).getHeader(0),
                    new XssfHeaderWrapper(xssfSheet.getHeader()));
        }
        //页脚处理
        if (reportSettings.getFooterHeight().more_than_zero()) {
            ExportUtils.applyReportHFFooter(((com.fr.report.report.Report) report).getFooter(0),
                    new XssfFooterWrapper(xssfSheet.getFooter()));
        }
    }

    /**
     * Maps a report cell to its real position by removing hidden rows and columns before and
     * inside its span; a span that falls wholly in hidden cells comes out as zero.
     */
    private CellPosition getCellPosition(CellElement ce) {
        int iniCol = ce.getColumn();
        int iniRow = ce.getRow();
        int colSpan = ce.getColumnSpan();
        int rowSpan = ce.getRowSpan();
        //先处理行隐藏再处理列隐藏
        int[] tempLocationRow = dealWithHiddenCR(iniRow, rowSpan, hiddenRowList);
        iniRow = tempLocationRow[0];
        rowSpan = tempLocationRow[1];
        int[] tempLocationCol = dealWithHiddenCR(iniCol, colSpan, hiddenColList);
        iniCol = tempLocationCol[0];
        colSpan = tempLocationCol[1];
        return new CellPosition(iniCol, colSpan, iniRow, rowSpan);
    }

    //按行导出所有单元格
    private void exportCells(Iterator<CellElement> it) {
        if (!it.hasNext()) {
            return;
        }

        //当前已创建到的POI行号
        int currentGlobalRow = 0;
        // The iterator is assumed to yield cells grouped by row; fillSameRowElements splits groups
        // when the row number changes.
        CellElement firstCe = it.next();
        MergeCellDynamicIterator mergeCellDynamicIterator = new MergeCellDynamicIterator();
        Row row = null;
        CellElement nextCe;
        int maxRowSpan;
        while (firstCe != null) {
            List<CellElement> list = new ArrayList<CellElement>();
            //得到firstCe所在这一行的所有Cell, 返回下一行的第一个Cell
            nextCe = fillSameRowElements(list, firstCe, it);
            List<MergeCellHelper> mergeCells = new ArrayList<MergeCellHelper>();
            // The real row of the first cell is used for the whole group, because every cell in it
            // shares the report row.
            int current_r = getCellPosition(firstCe).getRow();
            // Rows are created in order up to the current real row, and the merge iterator is
            // advanced once per created row; only the list for the last created row is kept in
            // mergeCells.
            while (currentGlobalRow <= current_r) {
                row = createRow(currentGlobalRow++);
                mergeCells = mergeCellDynamicIterator.next();
            }
            maxRowSpan = 0;
            for (CellElement ce : list) {
                dealWithCell(ce, row, mergeCellDynamicIterator);
                //找到所有Cell的最大rowSpan
                maxRowSpan = maxRowSpan > ce.getRowSpan() ? maxRowSpan : ce.getRowSpan();
            }
            //处理从上方延续到当前行的纵向合并格
            for (MergeCellHelper mergeCell : mergeCells) {
                // Merges that start on this same report row were just written by dealWithCell, so
                // only those carried from above are filled here.
                if (firstCe.getRow() != mergeCell.getFirstRow()) {
                    dealWithMergeCell(mergeCell, row);
                }
            }
            //还有未处理完的纵向合并格时，补齐下一行之前的行
            if (mergeCellDynamicIterator.hasNext()) {
                // Example: a cell at real row 2 with rowSpan 3 and no next cell gives nextFirstRow
                // 5, so rows 3 and 4 are created and filled from the pending merges.
                int nextFirstRow = nextCe != null ? getCellPosition(nextCe).getRow() : current_r + maxRowSpan;
                while (currentGlobalRow < nextFirstRow) {
                    row = createRow(currentGlobalRow++);
                    for (MergeCellHelper cellHelper : mergeCellDynamicIterator.next()) {
                        dealWithMergeCell(cellHelper, row);
                    }
                }
            }
            firstCe = nextCe;
        }
    }

    //循环一行的所有元素
    //1.将ce添加进list
    //2.移动迭代器, 把同一行的元素都加入list
    //3.返回下一行的第一个元素, 迭代器已结束则返回null
    private CellElement fillSameRowElements(List<CellElement> list, CellElement ce, Iterator<CellElement> it) {
        if (list == null) {
            list = new ArrayList<CellElement>();
        }
        list.add(ce);
        while (it.hasNext()) {
            CellElement next = it.next();
            // Compares report rows, not real rows, so cells in the same hidden row still form one
            // group.
            if (next.getRow() != ce.getRow()) {
                return next;
            }
            list.add(next);
        }
        return null;
    }


    /**
     * Shifts a start and span past hidden indices: each hidden index before the start moves the
     * start back by one, and each hidden index inside the span shortens it by one. Example: start
     * 5, span 3, hidden {2, 6, 9} gives [4, 2].
     */
    protected int[] dealWithHiddenCR(int iniLocation, int span, Set<Integer> list) {
        //iniLocation之前有多少个，那么iniLocation减掉多少个
        //[0]坐标 [1]长度
        int[] location = new int[2];
        location[0] = iniLocation;
        location[1] = span;
        //判断如果在这两个位置之间 span 减一
        for (Integer location_temp : list) {
            if (location_temp >= iniLocation && location_temp < iniLocation + span) {
                location[1]--;
            } else if (location_temp < iniLocation) {
                location[0]--;
            }
        }
        return location;
    }

    //计算单元格去除隐藏行列后的实际位置并导出
    private void dealWithCell(CellElement ce, Row row, MergeCellDynamicIterator mergeCellDynamicIterator) {
        CellPosition cellPosition = getCellPosition(ce);
        CellHelper cellHelper = new CellHelper(ce, cellPosition);
        dealWithCell(cellHelper, row, mergeCellDynamicIterator);
    }

    /**
     * Writes one cell over its real span: it sets page breaks, creates a POI cell for every
     * spanned column of the first row, puts the value in the first one, and registers merges.
     * Vertical merges are also added to the dynamic iterator so that later rows receive styled
     * cells.
     */
    private void dealWithCell(CellHelper cellHelper, Row row, MergeCellDynamicIterator mergeCellDynamicIterator) {
        int real_firstCol = cellHelper.getRealPosition().getColumn();
        int real_firstRow = cellHelper.getRealPosition().getRow();
        int real_colSpan = cellHelper.getRealPosition().getColumnSpan();
        int real_rowSpan = cellHelper.getRealPosition().getRowSpan();

        // A zero span means the cell lies wholly in hidden rows or columns, so nothing is written
        // for it.
        if (real_rowSpan <= 0 || real_colSpan <= 0) {
            return;
        }
        int real_lastCol = real_firstCol + real_colSpan - 1;
        int real_lastRow = real_firstRow + real_rowSpan - 1;

        CellElement ce = cellHelper.getCell();

        //分页设置
        setColumnRowBreak(ce, new XssfSheetWrapper(xssfSheet), real_firstCol, real_firstRow, real_lastCol, real_lastRow);
        CellGUIAttr cellGUIAttr = ce.getCellGUIAttr();
        if (cellGUIAttr == null) {
            cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
        }

        boolean notPrint = !cellGUIAttr.isPrintContent() && !cellGUIAttr.isPrintBackground();
        //当前行的第一个单元格
        int start_col = real_firstCol;
        //当前行的最后一个单元格之后
        int end_col = real_firstCol + real_colSpan;

        if (notPrint) {
            return;
        }

        for (int real_col = start_col; real_col < end_col; real_col++) {
            // 行中各个单元格
            Cell cell = createCell(row, real_col);
            //添加批注
            createComment(cell, real_firstRow, real_col, real_lastCol);

            // The value goes into the first column unless only the background is printed; in that
            // case the first column, like the rest, gets only the style.
            if (real_col == start_col && (cellGUIAttr.isPrintContent() || !cellGUIAttr.isPrintBackground())) {
                dealWithValue(ce, cell, cellGUIAttr, real_firstCol, real_firstRow, real_colSpan, real_rowSpan);
            } else {
                //其余单元格只设置样式
                CellStyle newCellStyle = exporter.createXSSFCellStyle(wb, ce.getStyle());
                cell.setCellStyle(newCellStyle);
            }
        }

        // The span is already shortened by hidden cells, so a merge that collapses to one cell is
        // not added.
        if (real_rowSpan > 1 || real_colSpan > 1) {
            CellRangeAddress region = new CellRangeAddress(real_firstRow, real_firstRow + real_rowSpan - 1,
                    (short) real_firstCol, (short) (real_firstCol + real_colSpan - 1));
            xssfSheet.addMergedRegion(region);
        }
        if (real_rowSpan > 1) {
            mergeCellDynamicIterator.addMergeCell(new MergeCellHelper(cellHelper, real_firstRow, real_lastRow, real_firstCol, real_lastCol));
        }
    }

    /**
     * Fills the columns of one row covered by a vertical merge from an earlier row with cells
     * carrying the merged cell's style, so borders and background reach every row of the merge.
     */
    private void dealWithMergeCell(MergeCellHelper mergeCellHelper, Row row) {
        CellElement ce = mergeCellHelper.getCell();
        int real_firstCol = mergeCellHelper.getFirstCol();
        int real_lastCol = mergeCellHelper.getLastCol();
        CellGUIAttr cellGUIAttr = ce.getCellGUIAttr();
        if (cellGUIAttr == null) {
            cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
        }
        boolean notPrint = !cellGUIAttr.isPrintContent() && !cellGUIAttr.isPrintBackground();
        if (notPrint) {
            return;
        }

        for (int real_col = real_firstCol; real_col < real_lastCol + 1; real_col++) {
            // 行中各个单元格
            Cell cell = createCell(row, real_col);
            CellStyle newCellStyle = exporter.createXSSFCellStyle(wb, ce.getStyle());
            cell.setCellStyle(newCellStyle);
        }
    }

    //计算单元格的值, 写入POI单元格并设置样式
    private void dealWithValue(CellElement ce, Cell cell, CellGUIAttr cellGUIAttr, int real_firstCol, int real_firstRow, int real_colSpan, int real_rowSpan) {
        Style style = ce.getStyle();
        Object value = exporter.evalCellValue(ce, eea.isExportHidedRow(), eea.isExportHidedColumn(),
                xssfCellList, new XssfCellWrapper(cell), cal, style, xssfCellFormulaList, cellGUIAttr,
                rowHeightList, columnWidthList, real_firstCol, real_firstRow, real_colSpan, real_rowSpan,
                new XssfWorkbookWrapper(wb));
        CellStyle cellStyle = setPOICellValue(style, value, cell, real_firstRow, real_firstCol, real_rowSpan, real_colSpan);
        setPOICellStyle(cell, style, cellGUIAttr, value, cellStyle);
    }

    //对XSSF单元格值进行格式转换,并复制CELLSTYLE
    protected void setPOICellStyle(Cell cell, Style style, CellGUIAttr cellGUIAttr, Object value, CellStyle cellStyle) {
        // A string cell starting with "--" gets a text-format style, so the style built while the
        // value was written is replaced.
        if (cell.getCellType() == Cell.CELL_TYPE_STRING && cell.getStringCellValue().startsWith("--")) {
            style = style.deriveFormat(TextFormat.getInstance());
            cellStyle = exporter.createXSSFCellStyle(wb, style);
        }

        // A string-number that is not a plain number is written as a string cell by
        // setPOICellValue. A value that starts with "--" is written again as a plain string, with
        // the same text format as above.
        if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
            String string_value = cell.getStringCellValue();
            if (string_value != null && string_value.startsWith("--")) {
                style = style.deriveFormat(TextFormat.getInstance());
                // The value is cleared and the type reset before the same text is written again.
                cell.setCellValue((String) null);
                cell.setCellType(Cell.CELL_TYPE_STRING);
                cell.setCellValue(string_value);
            }
        }

        // Cells that print content but not background get a style derived with the background set
        // to null.
        if (!cellGUIAttr.isPrintBackground()) {
            Style forColor = style.deriveBackground(null);
            CellStyle cellStyleForColor = exporter.createXSSFCellStyle(wb, forColor);
            cell.setCellStyle(cellStyleForColor);
        } else if (!(value instanceof Date || value instanceof BaseFormula)) {
            cell.setCellStyle(cellStyle);
        }
    }

    /**
     * Formula objects are written through the same path as text that begins with "=".
     */
    private void dealDateFormula(Cell cell, Object obj, SXSSFWorkbook wb, CellStyle cellStyle, Style style) {
        cell.setCellType(Cell.CELL_TYPE_FORMULA);
        dealStringFormulaContent(cell, ((BaseFormula) obj).getContent(), wb, cellStyle, style);
    }

    /**
     * "=now()" and "=today()" are matched without regard to case, written without the leading "=",
     * and given a date-time or date format so the result shows as a date. Any other content loses
     * one leading "=" and goes to the exporter's formula handling with the given style.
     */
    private void dealStringFormulaContent(Cell cell, String content, SXSSFWorkbook wb, CellStyle cellStyle, Style style) {
        if (content.equalsIgnoreCase("=now()")) {
            content = "now()";
            cell.setCellFormula(content);
            CellStyle cellStyleNew = exporter.createXSSFCellStyle(wb, style.deriveFormat(DateUtils.DATETIMEFORMAT2));
            cell.setCellStyle(cellStyleNew);
        } else if (content.equalsIgnoreCase("=today()")) {
            content = "today()";
            cell.setCellFormula(content);
            CellStyle cellStyleNew = exporter.createXSSFCellStyle(wb, style.deriveFormat(DateUtils.DATEFORMAT2));
            cell.setCellStyle(cellStyleNew);
        } else {
            if (content.startsWith("=")) {
                content = content.substring(1);
            }
            exporter.dealWithFormula(cell, content);
            cell.setCellStyle(cellStyle);
        }
    }

    //将格式化后的value值赋给单元格 并获得样式对象
    private CellStyle setPOICellValue(Style style, Object value, Cell cell, int current_r, int current_c, int rowSpan, int colSpan) {
        Format format = style.getFormat();
        CellStyle cellStyle = exporter.createXSSFCellStyle(wb, style);
        // The value may be replaced here before its type is tested, so the branches below look at
        // validValue, not value.
        Object validValue = ExportUtils.checkExcel2007NumberFormat(format, value);

        if (validValue instanceof BaseFormula) {
            dealDateFormula(cell, validValue, wb, cellStyle, style);
        } else if (validValue instanceof StringNumberType) {
            // String-number, BigDecimal and BigInteger values are written as numeric cells (as
            // doubles); a string-number that does not parse stays a string.
            String numberString = ((StringNumberType) validValue).getValue();
            try {
                // Example: "12.50" becomes the numeric 12.5, while a string such as "1,000" fails
                // to parse and is kept as text.
                cell.setCellValue(Double.parseDouble(numberString));
                cell.setCellType(Cell.CELL_TYPE_NUMERIC);
            } catch (NumberFormatException nfe) {
                cell.setCellType(Cell.CELL_TYPE_STRING);
                cell.setCellValue(numberString);
            }
        } else if (validValue instanceof BigDecimal) {
            cell.setCellType(Cell.CELL_TYPE_NUMERIC);
            cell.setCellValue(((BigDecimal) validValue).doubleValue());
        } else if (validValue instanceof BigInteger) {
            cell.setCellType(Cell.CELL_TYPE_NUMERIC);
            cell.setCellValue(((BigInteger) validValue).doubleValue());
        } else if (validValue instanceof Number) {
            cell.setCellType(Cell.CELL_TYPE_NUMERIC);
            // Other numbers go through their decimal text; for example Integer 42 gives "42" and
            // then 42.0.
            cell.setCellValue(Double.parseDouble(String.valueOf(validValue)));
        } else if (validValue instanceof Boolean) {
            cell.setCellType(Cell.CELL_TYPE_BOOLEAN);
            cell.setCellValue(((Boolean) validValue).booleanValue());
        } else if (validValue instanceof Painter || validValue instanceof Image) {
            // Pictures and painters produce no cell value; they are drawn as a picture anchored
            // over the cell's real span.
            scalePic(current_c, current_r, colSpan, rowSpan, validValue, style);
        } else if (validValue instanceof XSSFRichTextString) {
            cell.setCellType(Cell.CELL_TYPE_STRING);
            cell.setCellValue((XSSFRichTextString) validValue);
        } else if (validValue instanceof Date) {
            // A date with no format gets a default chosen from its type and time of day.
            if (style.getFormat() == null) {
                style = getDefaultDateStyle((Date) validValue, style);
            }
            cell.setCellStyle(exporter.createXSSFCellStyle(wb, style));
            Format dateStyleForMilis = style.getFormat();
            Date date = (Date) validValue;
            //格式中不含毫秒时去掉毫秒
            if (!(dateStyleForMilis instanceof SimpleDateFormat
                    && StringUtils.contains(((SimpleDateFormat) dateStyleForMilis).toPattern(), "SSS"))) {
                // The Date object passed in is changed in place: 1234567 ms becomes 1234000 ms
                // unless the pattern shows milliseconds with "SSS".
                date.setTime(date.getTime() / MILLISECOND_PER_SEC * MILLISECOND_PER_SEC);
            }
            cell.setCellValue(date);
        } else {
            evalStringCellValue(validValue, format, cell, wb, cellStyle, style);
        }
        return cellStyle;
    }

    /**
     * Time values get a time format. Other dates are formatted with the default date-time format:
     * a value ending in "00:00:00" gets a date-only format, anything else a date-time format.
     */
    private Style getDefaultDateStyle(Date value, Style style) {
        if (value instanceof Time) { // 时间格式化
            style = style.deriveFormat(DateUtils.TIMEFORMAT);
        } else {
            String formatString = GeneralContext.getDefaultValues().getDateTimeFormat().format(value);
            if (formatString.endsWith("00:00:00")) {
                style = style.deriveFormat(DateUtils.DATEFORMAT2);
            } else {
                style = style.deriveFormat(DateUtils.DATETIMEFORMAT2);
            }
        }
        return style;
    }

    /**
     * @param value      上一步已经格式化后的值的对象
     * @param format     格式化对象
     * @param cell       单元格对象
     * @param wb         工作簿对象
     * @param cellStyle  单元格样式对象
     * @param style      单元格样式对象
     */
    private void evalStringCellValue(Object value, Format format, Cell cell, SXSSFWorkbook wb, CellStyle cellStyle, Style style) {
        String s = null;
        // Without a format, strings and Primitive values use their own text; everything else goes
        // through the style's value-to-text conversion.
        if (format == null && (value instanceof String || value instanceof Primitive)) {
            s = value.toString();
        } else {
            // 处理格式化之后是字符串的值
            s = Style.valueToText(value, format);
        }

        if (s != null) {
            // Text starting with "=" is written as a formula, not as a string.
            if (s.startsWith("=")) {
                dealStringFormulaContent(cell, s, wb, cellStyle, style);
            } else if (s.length() > 0) {
                s = ExportUtils.replaceNewLineChar(s);
                // 数字格式且内容为数字时按数值写入
                if (format instanceof NumberFormat && StableUtils.isNumber(s)) {
                    try {
                        cell.setCellValue(Double.parseDouble(s));
                        cell.setCellType(Cell.CELL_TYPE_NUMERIC);
                    } catch (NumberFormatException nfe) {
                        cell.setCellType(Cell.CELL_TYPE_STRING);
                        cell.setCellValue(s);
                    }
                } else {
                    cell.setCellType(Cell.CELL_TYPE_STRING);
                    // Text with line breaks is written as rich text; other text is written as a
                    // plain string.
                    if (s.contains("\n")) {
                        cell.setCellValue(new XSSFRichTextString(s));
                    } else {
                        cell.setCellValue(s);
                    }
                }
            }
        }
    }

    //处理图片尺寸
    private void scalePic(int current_c, int current_r, int colSpan, int rowSpan, Object value, Style style) {
        XSSFClientAnchor anchor = new XSSFClientAnchor(0, 0, 0, 0, (short) current_c, current_r, (short) (current_c + colSpan), (current_r + rowSpan));
        if (value != null) {
            anchor.setAnchorType(XSSFClientAnchor.MOVE_AND_RESIZE);

            // 先算出当前的大小
            double width = columnWidthList.getRangeValue(current_c, current_c + colSpan).toPixI(96);
            double height = rowHeightList.getRangeValue(current_r, current_r + rowSpan).toPixI(96);

            // 图片布局为2时，按图片与区域宽高比例中较小的那个缩放
            double scale = 1d;
            // Example: a 200x100 image in a 400x400 region gives scaleW 0.5 and scaleH 0.25, so
            // the drawing is 100x100.
            if (value instanceof Image && style.getImageLayout() == 2) {
                double scaleW = ((Image) value).getWidth(null) / width;
                double scaleH = ((Image) value).getHeight(null) / height;
                scale = Math.min(scaleW, scaleH);
            }

            int img_width = (int) (width * scale);
            int img_height = (int) (height * scale);

            // 画到BufferedImage上，再embedPOIPic
            BufferedImage img = CoreGraphHelper.createBufferedImage(img_width + 1, img_height + 1, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.translate(style.getBorderLeftWidth(), style.getBorderTopWidth());
            Style.paintContent(g, value, style, img_width - style.getBorderLeftWidth(), img_height - style.getBorderTopWidth(), 96);
            img.flush();
            g.dispose();

            try {
                int picIndex = ExportUtils.loadPicture(img, new XssfWorkbookWrapper(wb));

                // anchor主要用于设置图片的属性
                patriarch.createPicture(anchor, picIndex);
            } catch (IOException e) {
                FRContext.getLogger().error(e.getMessage());
            }

        }
    }

    private void setColumnRowBreak(CellElement ce, POISheetAction poiSheetWrapper, int real_firstCol, int real_firstRow, int real_lastCol, int real_lastRow) {
        exporter.setColumnRowBreak(ce, poiSheetWrapper, real_firstCol, real_firstRow, real_lastCol, real_lastRow);
    }

    private Cell createCell(Row row, int real_column) {
        return row.createCell((short) real_column);
    }

    /**
     * Adds the comment text for the cell's real position to its last spanned column only. The
     * comment box starts at that cell and grows right and down over report column widths and row
     * heights, until the running total passes its limit or the report's column or row count is
     * reached.
     */
    private void createComment(Cell cell, int real_row, int real_col, int real_lastCol) {
        if (real_col == real_lastCol && columnRowPostileMaps != null && columnRowPostileMaps[reportIndex] != null) {
            String postileString = (String) columnRowPostileMaps[reportIndex]
                    .get(ColumnRow.valueOf(real_lastCol, real_row));
            if (postileString != null) {
                int lastColumn = real_lastCol;
                int lastRow = real_row;
                long width = 0;
                long height = 0;
                for (; lastColumn < report.getColumnCount(); lastColumn++) {
                    width += report.getColumnWidth(lastColumn).getLen();
                    if (width > 3048000L) {
                        // The index is moved one past the column that crossed the limit, because
                        // the anchor's end column is exclusive.
                        lastColumn++;
                        break;
                    }
                }
                for (; lastRow < report.getRowCount(); lastRow++) {
                    height += report.getRowHeight(lastRow).getLen();
                    if (height > 4572000L) {
                        lastRow++;
                        break;
                    }
                }
                XSSFClientAnchor anchor = new XSSFClientAnchor(0, 0, 0, 0, (short) (real_lastCol), real_row, (short) (lastColumn), lastRow);
                try {
                    Comment comment = patr.createCellComment(anchor);
                    comment.setString(new XSSFRichTextString(postileString));
                    comment.setAuthor("FineReport");
                    cell.setCellComment(comment);
                } catch (Throwable t) {
                    // 批注创建失败时忽略
                }
            }
        }
    }

    /**
     * Returns the existing POI row or creates it, sizing it from the compacted height list at the
     * same real index. Negative indices are clamped to row 0.
     */
    private Row createRow(int rowIndex) {
        rowIndex = Math.max(0, rowIndex);
        Row row = xssfSheet.getRow(rowIndex);
        if (row == null) {
            row = xssfSheet.createRow(rowIndex);
            // Rows of zero size are hidden only when hidden rows are exported; otherwise
            // initHiddenSet has already removed every zero-height entry.
            if (rowHeightList.get(rowIndex).toFU() <= 0) {
                row.setZeroHeight(eea.isExportHidedRow());
            } else {
                // Height is scaled by the configured adjustment and capped at Short.MAX_VALUE so
                // it fits the short that POI takes.
                row.setHeight((short) Math.min(rowHeightList.get(rowIndex).toPTValue4Scale2()
                        * CustomConfigManager.getInstance().getExcelAdjustHeight(), Short.MAX_VALUE));
            }
        }
        return row;
    }

    //导出悬浮元素
    private void exportFloatElement() {
        Iterator<FloatElement> it = report.floatIterator();
        while (it.hasNext()) {
            FloatElement floatEl = it.next();
            Object value = floatEl.getValue();

            POIPictureLocation picLoc = exporter.getFloatElementLocation(floatEl, rowHeightList, columnWidthList, this.report, value);
            XSSFClientAnchor anchor = new XSSFClientAnchor(picLoc.getFirst_cell_x(), picLoc.getFirst_cell_y(),
                    picLoc.getSecond_cell_x(), picLoc.getSecond_cell_y(), picLoc.getFirst_cell_col(),
                    picLoc.getFirst_cell_row(), picLoc.getSecond_cell_col(), picLoc.getSecond_cell_row());

            Style style = floatEl.getStyle();
            if (style == null) {
                style = Style.DEFAULT_STYLE;
            }
            int width = floatEl.getWidth().toPixI(96);
            int height = floatEl.getHeight().toPixI(96);
            // 展开公式
            if (value instanceof BaseFormula) {
                // Formulas are replaced by their computed result, so the type checks below see the
                // result.
                value = ((BaseFormula) value).getResult();
            }

            if (value instanceof Image) {
                BufferedImage image = GraphHelper.createBufferedImageFromImageWithLayout((Image) value, width, height,
                        style);
                dealWithBufferImage(value, anchor, image);
            } else if (value instanceof BaseChartPainter) {
                BufferedImage img = CoreGraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
                Graphics2D g = img.createGraphics();
                // The chart is drawn between the style's background and border into an image the
                // size of the element.
                Style.paintBackground(g, style, width, height);
                ((BaseChartPainter) value).paint(g, width, height, 96, style);
                Style.paintBorder(g, style, width, height);
                g.dispose();
                dealWithBufferImage(value, anchor, img);
            } else {
                dealWithTextBox(value, anchor, style);

            }
        }
    }

    /**
     * Vertical alignment 1 maps to top and 3 to bottom; every other value, including unset, is
     * centred.
     */
    private STTextAnchoringType.Enum changeVertAlignment(Style style) {
        STTextAnchoringType.Enum anchorType;
        switch (style.getVerticalAlignment()) {
            case 1: // 顶端对齐
                anchorType = STTextAnchoringType.T;
                break;
            case 3: // 底端对齐
                anchorType = STTextAnchoringType.B;
                break;
            default:
                anchorType = STTextAnchoringType.CTR;
                break;
        }
        return anchorType;
    }

    /**
     * Writes the value's text into a text box. The fill comes from a color background, or white by
     * default; the outline uses the left border color, and the font comes from the style.
     */
    private void dealWithTextBox(Object value, XSSFClientAnchor anchor, Style style) {
        String valueOfString = Utils.objectToString(value);
        //在excel中的图形都是形状组成的，文字框也不例外
        XSSFTextBox textBox = patriarch.createTextbox(anchor);
        Color backColor = Color.white;
        Background bg = style.getBackground();
        // A color background with a null color leaves backColor null, and then no fill is set.
        if (bg != null && bg instanceof ColorBackground) {
            backColor = ((ColorBackground) bg).getColor();
        }
        textBox.getCTShape().getTxBody().getBodyPr().setAnchor(changeVertAlignment(style));
        //填充背景色，默认为白色
        if (backColor != null) {
            textBox.setFillColor(backColor.getRed(), backColor.getGreen(),
                    backColor.getBlue());
        }
        // 边框颜色取左边框的颜色
        Color foreColor = style.getBorderLeftColor();
        textBox.setLineStyleColor(foreColor.getRed(), foreColor.getGreen(),
                foreColor.getBlue());
        XSSFRichTextString ts = new XSSFRichTextString(valueOfString);
        XSSFFont fontS = createFont(style.getFRFont());
        // The test compares the Color object by reference, not by value.
        if (style.getFRFont().getForeground() == Color.BLACK) {
            // 字体为纯黑时改用蓝色分量加一的近似黑色
            fontS.setColor(new XSSFColor(new Color(Color.BLACK
                    .getRed(), Color.BLACK.getGreen(), Color.BLACK
                    .getBlue() + 1)));
        }
        ts.applyFont(fontS);
        textBox.setText(ts);
    }

    //创建XSSF字体对象
    private XSSFFont createFont(Font awtFont) {
        return exporter.createFont(wb, awtFont);
    }

    private void dealWithBufferImage(Object value, ClientAnchor anchor, BufferedImage image) {
        ExportUtils.dealWithBufferImage(value, new XssfClientAnchorWrapper(anchor),
                new XssfPatriarchWrapper(patriarch), image, new XssfWorkbookWrapper(wb));
    }

    /**
     * Must run after initHiddenSet, so the tool passed to cell evaluation holds the filled hidden
     * sets.
     */
    private void setAttr4ECReportSIL() {
        this.cal.setAttribute(ExTool.TAG, ex_tool);
        ex_tool.setRowHiddenList(hiddenRowList);
        ex_tool.setColHiddenList(hiddenColList);
        ex_tool.setReport((com.fr.report.report.Report) report);
        ex_tool.setHhMap(null);
    }

    /**
     * Columns 0 to the column count are sized, both ends included, from the compacted list.
     * Zero-width columns are hidden only when hidden columns are exported, and other widths are
     * scaled by the configured adjustment and clamped to MAX_COLUMN_WIDTH.
     */
    private void setColumnWidth() {
        int columnCount = report.getColumnCount();
        for (int i = 0; i <= columnCount; i++) {

            if (columnWidthList.get(i).toFU() <= 0) {
                this.xssfSheet.setColumnHidden((short) i, this.eea.isExportHidedColumn());
            } else {
                int width = (int) (columnWidthList.get(i).toPixD(96)
                        * CustomConfigManager.getInstance().getExcelAdjustWidth());
                this.xssfSheet.setColumnWidth((short) i, Math.min(width, MAX_COLUMN_WIDTH));
            }
        }
    }

    /**
     * The freeze point is moved left and up by the hidden columns and rows before it. Example:
     * freezing at column 3 with column 1 hidden freezes at column 2.
     */
    private void setFreeze() {
        if (report.getReportPageAttr() != null && report.getReportPageAttr().getFreezeColumnRow() != null) {
            ColumnRow freezeColumnRow = report.getReportPageAttr().getFreezeColumnRow();
            int freezeColumn = freezeColumnRow.getColumn();
            int freezeRow = freezeColumnRow.getRow();
            for (int i = 0; i < freezeColumnRow.getColumn(); i++) {
                if (hiddenColList.contains(i)) {
                    freezeColumn--;
                }
            }
            for (int i = 0; i < freezeColumnRow.getRow(); i++) {
                if (hiddenRowList.contains(i)) {
                    freezeRow--;
                }
            }

            this.xssfSheet.createFreezePane(freezeColumn, freezeRow);
        }
    }

    /**
     * Index by index from the end, so removing an entry does not shift entries not yet checked.
     * The sets keep report indices, while the lists become indexed by real position.
     */
    private void initHiddenSet() {
        if (!this.eea.isExportHidedRow()) {
            //行高为0的行加入隐藏行集合，并从行高列表中移除
            for(int i = rowHeightList.size() - 1; i >= 0; i--) {
                if (rowHeightList.get(i).equal_zero()) {
                    this.hiddenRowList.add(i);
                    rowHeightList.remove(i);
                }
            }
        }
        if (!this.eea.isExportHidedColumn()) {
            for (int i = columnWidthList.size() - 1; i >= 0; i--) {
                if (columnWidthList.get(i).equal_zero()) {
                    this.hiddenColList.add(i);
                    columnWidthList.remove(i);
                }
            }
        }
    }

}
