/*
 * Converts an Excel 2007 (.xlsx) stream into a FineReport workbook. POI parses the stream, and
 * each sheet becomes a child report obtained from a TemplateBookAdapter, which receives print
 * settings, margins, row heights, column widths and one cell element per visible cell. The public
 * entry points run the POI check first, then generate walks the sheets and hands each one to
 * traverseByRows. That method resolves merged regions, reads values with getXSSFCellValue and
 * builds a Style from both the start cell and the merge's end cell. Progress goes to an optional
 * ProcessPercent taken from the caller's map, and a separate static path, getAllPictures, wraps
 * workbook pictures with their anchors.
 */
package com.fr.io.importer;

import com.fr.base.BaseFormula;
import com.fr.base.CustomConfigManager;
import com.fr.base.ExcelUtils;
import com.fr.base.FRContext;
import com.fr.base.Margin;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.main.FineBook;
import com.fr.main.impl.WorkBook;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.cell.CellElement;
import com.fr.report.fun.CommentExcelProcessor;
import com.fr.report.report.ECReport;
import com.fr.stable.StableUtils;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.OLDPIX;
import com.fr.stable.unit.PT;
import org.apache.poi.ddf.EscherClientAnchorRecord;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFPictureData;
import org.apache.poi.xssf.usermodel.XSSFPrintSetup;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import com.fr.web.core.action.ProcessPercent;

import java.awt.Color;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds no instance fields, only constants, so every method works purely on the POI objects passed
 * in.
 */
public class Excel2007ReportImporter {

    /**
     * Excel's rotation value that marks stacked vertical text rather than an angle; createStyle
     * tests for it before applying a rotation.
     */
    private static final int VERTICALROTATION = 255;

    // excel里面字体的颜色会出现负数，而FineReport却不能处理负数的，所以统一加上256
    private static final int EXCELRGB = 256;


    /**
     * 生成工作簿
     *
     * @param stream 上传的Excel的输入流
     * @return 返回FineBook
     * @throws Exception
     */
    public WorkBook generateWorkBookByStream(InputStream stream) throws Exception {
        // Delegates with an empty map, so no ProcessPercent is found and the progress calls
        // receive null.
        return generateWorkBookByStream(stream, new HashMap());
    }


    public WorkBook generateWorkBookByStream(InputStream stream, Map map)
            throws Exception {
        ExcelUtils.checkThirdJarPOI();

        // A fresh TemplateBookAdapter is used per call; the cast relies on that adapter's book
        // instance being a WorkBook.
        return (WorkBook) this.generate(stream, new TemplateBookAdapter(), map);
    }

    /**
     * @param stream         – 上传的Excel的输入流
     * @param templateBookTL – 模板适配器
     * @param processPercent – 存放进度对象的map
     * @return – 返回FineBook
     * @throws Exception
     */
    private FineBook generate(InputStream stream, TemplateBookAdapter templateBookTL, Map processPercent) throws Exception {
        // POI reads and parses the whole stream here; a parse failure propagates as an exception
        // before any report is created.
        XSSFWorkbook xssBook = new XSSFWorkbook(stream);
        // The book is taken from the adapter up front and returned at the end; the child reports
        // are requested from the same adapter inside the loop.
        FineBook fineBook = templateBookTL.getBookInstance();

        int sheetSize = xssBook.getNumberOfSheets();
        // Looked up under PERCENT_TAG; the value is null when the caller's map has no progress
        // entry.
        ProcessPercent percent = (ProcessPercent) processPercent.get(ProcessPercent.PERCENT_TAG);

        // Stage 1 is announced with the sheet count as its total (true), then each iteration
        // reports its sheet index (false).
        ProcessPercent.setProgress(percent, (short) 1, true, sheetSize);
        for (int i = 0; i < sheetSize; i++) {
            ProcessPercent.setProgress(percent, (short) 1, false, i);
            //按照sheet数目，新建ECReport
            XSSFSheet sheet = xssBook.getSheetAt(i);
            // Each sheet gets its own report, named after the sheet.
            ECReport report = templateBookTL.getChildReportInstance(xssBook.getSheetName(i));
            ReportSettingsProvider report_settings = report.getReportSettings();
            PaperSettingProvider paperSetting = report_settings.getPaperSetting();

            // Header and footer margins from the print setup, like the sheet margins below, are in
            // inches, so they are wrapped as INCH.
            XSSFPrintSetup printSetup = sheet.getPrintSetup();

            // 打印设置
            report_settings.setHeaderHeight(new INCH((float) printSetup.getHeaderMargin()));
            report_settings.setFooterHeight(new INCH((float) printSetup.getFooterMargin()));

            // Landscape maps to orientation 1 and portrait to 0; likewise, left-to-right page
            // order maps to 1, otherwise 0.
            if (printSetup.getLandscape()) {
                paperSetting.setOrientation(1);
            } else {
                paperSetting.setOrientation(0);
            }
            if (printSetup.getLeftToRight()) {
                report_settings.setPageOrder(1);
            } else {
                report_settings.setPageOrder(0);
            }

            // 页边距的设置
            Margin mg = paperSetting.getMargin();
            // The short arguments are POI's margin indices (0 left, 1 right, 2 top, 3 bottom), and
            // each value is returned in inches.
            mg.setTop(new INCH((float) sheet.getMargin((short) 2)));
            mg.setLeft(new INCH((float) sheet.getMargin((short) 0)));
            mg.setBottom(new INCH((float) sheet.getMargin((short) 3)));
            mg.setRight(new INCH((float) sheet.getMargin((short) 1)));
            //按行遍历其中的每个sheet
            this.traverseByRows(report, xssBook, sheet, templateBookTL, percent);
        }
        // The input stream is closed after every sheet has been converted.
        stream.close();

        return fineBook;
    }

    /**
     * 按行遍历sheet，生成CellElement
     *
     * @param report        生成的ECReport
     * @param xssBook       POI的Excel 解析器
     * @param theSheet      POI的sheet解析器
     * @param templateBookTL 适配器
     * @param processPercent 百分比
     */

    private void traverseByRows(ECReport report, XSSFWorkbook xssBook,
                                XSSFSheet theSheet, TemplateBookAdapter templateBookTL, Object processPercent) {
        //按行遍历
        int maxRows = theSheet.getLastRowNum();
        // The progress total is lastRowNum minus firstRowNum, and the loop runs inclusively from
        // first to last, so the final reported index equals the total.
        int startRow = theSheet.getFirstRowNum();
        ProcessPercent.setProgress((ProcessPercent) processPercent, (short) 3, true, maxRows - startRow);
        for (int rowCnt = theSheet.getFirstRowNum(); rowCnt <= maxRows; rowCnt++) {
            ProcessPercent.setProgress((ProcessPercent) processPercent, (short) 3, false, rowCnt - startRow);
            XSSFRow row = theSheet.getRow(rowCnt);

            // Rows POI never stored come back null and add no cells or widths. Otherwise the
            // height, which POI gives in twips, is divided by the configured Excel height
            // adjustment and wrapped as PT.
            if (row == null) {
                continue;
            }
            //设置行高
            report.setRowHeight(rowCnt, new PT(row.getHeight() / CustomConfigManager.getInstance().getExcelAdjustHeight()));

            // In POI, getLastCellNum is one past the last cell index, and the loop below is
            // inclusive, so the final index normally yields a null cell. getFirstCellNum is -1 for
            // a row without cells, which Math.max clamps to 0.
            short maxCells = row.getLastCellNum();
            //遍历行内所有的格子
            for (int mCellCnt = Math.max(0, row.getFirstCellNum()); mCellCnt <= maxCells; mCellCnt++) {
                //设置列宽，与默认列宽相同时不设置
                if (theSheet.getColumnWidth((short) mCellCnt) != ExcelReportImporter.DEFAULT_EXCEL_CELL_WIDTH) {
                    // Column widths are written per visited position, so a column may be set again
                    // from later rows; widths equal to
                    // ExcelReportImporter.DEFAULT_EXCEL_CELL_WIDTH are left alone.
                    report.setColumnWidth(mCellCnt, new OLDPIX((int) (theSheet.getColumnWidth((short) mCellCnt) / CustomConfigManager.getInstance().getExcelAdjustWidth())));
                }
                XSSFCell mCell = row.getCell((short) mCellCnt);
                // The width step above runs before this check, so positions without a cell still
                // get their column width.
                if (mCell == null) {
                    continue;
                }
                //跳过合并单元格中被隐藏的格子
                if (isHiddenMergedCell(theSheet, mCellCnt, rowCnt)) {
                    // Only the top-left cell of a merged region creates an element; for region
                    // B2:D3, cell C2 is hidden (first column 1 is not 2) and is skipped here.
                    continue;
                }

                // The default span is 1x1. getMergetColumnRow returns an empty array for unmerged
                // cells, and the length check below then keeps these defaults.
                int mColumnSpan = 1, mRowSpan = 1;
                // 合并单元格的列数和行数
                int[] columnRow = getMergetColumnRow(theSheet, mCellCnt, rowCnt);
                if ((columnRow != null) && (columnRow.length > 0)) {
                    // For region B2:D3 (columns 1-3, rows 1-2), the array is {3, 2}, giving a
                    // three-column, two-row element.
                    mColumnSpan = columnRow[0];
                    mRowSpan = columnRow[1];
                }
                // 根据从Excel解析的一些信息，创建FineCell
                CellElement cellElement = templateBookTL.addNewCellElement(report, mCellCnt, rowCnt, mColumnSpan, mRowSpan,
                        getXSSFCellValue(mCell));

                //合并单元格的Style只需要完整的框线，这里找到Cell的Style(POI包装的Style)和Cell边框线，包括合并单元格的结束地址的style
                int[] toColumnRow = getMergetColumnRowTo(theSheet, mCellCnt, rowCnt);

                // For a merged anchor this is the region's last row, otherwise the cell's own row.
                // When that row is absent, neither the style nor the comment conversion below is
                // applied.
                XSSFRow row_to = theSheet.getRow(toColumnRow[1]);

                if (null != row_to) {
                    XSSFCell mCell_to = row_to.getCell((short) toColumnRow[0]);
                    // mCell_to is null if the end row has no cell at that column; createStyle then
                    // uses the start cell's style for the bottom and right borders.
                    cellElement.setStyle(this.createStyle(xssBook, mCell, mCell_to));
                    // The comment-to-tooltip processor is optional and looked up for every cell;
                    // when none is registered, cell comments are not carried over.
                    CommentExcelProcessor commentExcelProcessor = (CommentExcelProcessor) ExtraReportClassManager.getInstance().getSingle("CommentExcelProcessor");
                    if (commentExcelProcessor != null) {
                        commentExcelProcessor.convertCommentToTooltip(cellElement, mCell);
                    }
                }
            }
        }
    }

    /**
     * 返回POI解析出来的一个Cell的值，作为 FineReport的一个CellElement的值
     *
     * @param cell POI的Cell
     * @return cell的值
     */
    public static Object getXSSFCellValue(XSSFCell cell) {
        // The type codes are POI's cell type constants; a code matching no branch falls through
        // and null is returned.
        Object cellVal = null;
        try {
            // 字符串
            if (cell.getCellType() == 1) {
                return cell.getStringCellValue();
            }
            // 数字或日期
            if (cell.getCellType() == 0) {
                try {
                    if (!DateUtil.isCellDateFormatted(cell)) {
                        // Plain numbers are turned into a string and back into a Number through
                        // StableUtils; date-formatted cells return a java.util.Date instead.
                        return StableUtils.string2Number(
                                StableUtils.convertNumberStringToString(
                                        new Double(cell.getNumericCellValue()), true));
                    }
                    return cell.getDateCellValue();
                } catch (Exception e) {
                    // Any failure while reading a numeric or date value yields an empty string
                    // rather than null.
                    return "";
                }
            }
            // 布尔值
            if (cell.getCellType() == 4) {
                return cell.getBooleanCellValue() ? Boolean.TRUE : Boolean.FALSE;
            }
            // 公式
            if (cell.getCellType() == 2) {
                String formulaString = cell.getCellFormula();

                // POI returns the formula text without a leading '=', and it is handed to the
                // formula builder as is.
                return BaseFormula.createFormulaBuilder().build(formulaString);
            }
            // 错误值
            if (cell.getCellType() == 5) {
                // The error code byte becomes its decimal string, not the Excel error text.
                return cell.getErrorCellValue() + "";
            }
            // 空白
            if (cell.getCellType() == 3) {
                return "";
            }
        } catch (Exception e) {
            // Other exceptions are logged, and the method then returns null.
            FRContext.getLogger().error(e.getMessage(), e);
        }

        return cellVal;
    }

    /**
     * 判断该col row 是否是一个合并CELL里面的被隐藏的Cell
     */
    private boolean isHiddenMergedCell(XSSFSheet theSheet, int cellCnt, int rowCnt) {
        // The first merged region containing the position decides; a position outside every region
        // is never hidden.
        for (int i = 0; i < theSheet.getNumMergedRegions(); i++) {
            CellRangeAddress range = theSheet.getMergedRegion(i);
            if (columnRowInRegion(range, cellCnt, rowCnt)) {
                return (range.getFirstColumn() != cellCnt || range.getFirstRow() != rowCnt);
            }
        }
        return false;
    }

    /**
     * 根据range 判断该col row是否在address的范围内
     */
    private boolean columnRowInRegion(CellRangeAddress address, int col, int row) {
        // Bounds are inclusive on all four sides, because CellRangeAddress stores its last row and
        // column as indices.
        return (address.getFirstColumn() <= col
                && address.getLastColumn() >= col
                && address.getFirstRow() <= row && address
                .getLastRow() >= row);
    }


    /**
     * 返回一个cell列 和 行的横向合并数目和纵向合并数目，如果不是合并单元格，返回空数组
     */
    private int[] getMergetColumnRow(XSSFSheet theSheet, int cellCnt, int rowCnt) {
        // Returns {columns, rows} of the first region containing the position. Each call scans all
        // merged regions, so the cost grows with regions times cells.
        for (int i = 0; i < theSheet.getNumMergedRegions(); i++) {

            CellRangeAddress region = theSheet.getMergedRegion(i);
            boolean result = columnRowInRegion(region, cellCnt, rowCnt);
            if (result) {
                return new int[]{region.getLastColumn()
                        - region.getFirstColumn() + 1,
                        region.getLastRow() - region.getFirstRow() + 1};
            }
        }
        return new int[]{};
    }

    /**
     * 返回合并单元格结束位置的列和行，如果不是合并单元格，返回该cell自身的列和行
     */
    private int[] getMergetColumnRowTo(XSSFSheet theSheet, int cellCnt, int rowCnt) {
        // Returns {lastColumn, lastRow} of the containing region, or {col, row} itself, so the
        // array always has two entries and traverseByRows can index it directly.
        for (int i = 0; i < theSheet.getNumMergedRegions(); i++) {

            CellRangeAddress region = theSheet.getMergedRegion(i);
            boolean result = columnRowInRegion(region, cellCnt, rowCnt);
            if (result) {
                return new int[]{region.getLastColumn(), region.getLastRow()};
            }
        }
        return new int[]{cellCnt, rowCnt};
    }

    /**
     * 依据POI解析的Excel Cell的信息生成一个FineReport Style
     *
     * @param book    POI的Excel 解析器
     * @param cell    起始的cell
     * @param cell_to 合并单元格结束位置的cell
     * @return 生成的Style
     */
    private Style createStyle(XSSFWorkbook book, XSSFCell cell,
                              XSSFCell cell_to) {
        // FineReport Style初始状态
        Style style = Style.DEFAULT_STYLE;

        // POI自定义style
        XSSFCellStyle xstyle = cell.getCellStyle();
        // When the merge's end cell does not exist, the start style stands in, so the border
        // lookups never receive null.
        XSSFCellStyle xstyle_to = cell_to == null ? xstyle : cell_to.getCellStyle();
        // format style

        short fmtIdx = xstyle.getDataFormat();
        // The format string is found by the style's data format index through the workbook's
        // DataFormat, then applied by ExcelReportImporter.format.
        style = ExcelReportImporter.format(book.createDataFormat().getFormat(fmtIdx), style);

        // font style
        style = style.deriveFRFont(createFontStyle(book, xstyle));

        // 背景色
        XSSFColor bgColorIdx = xstyle.getFillForegroundColorColor();
        // The background uses the fill foreground colour; without a POI colour object, the style
        // keeps its default background.
        if (bgColorIdx != null) {
            byte[] rgb = bgColorIdx.getRGB();
            if (rgb == null || rgb.length == 0) {
                // 没有rgb时取带色调的rgb
                rgb = bgColorIdx.getRGBWithTint();
            }
            // If neither RGB form is available, getStyleColor receives null and the background
            // becomes black.
            style = style.deriveBackground(ColorBackground
                    .getInstance(getStyleColor(rgb)));

        }
        // 对齐方式
        style = ExcelReportImporter.applyAlignStyle(xstyle.getAlignment(), xstyle.getVerticalAlignment(), style);

        // 是否换行
        if (xstyle.getWrapText()) {
            // Wrapping text maps to text style 0, and non-wrapping to 1.
            style = style.deriveTextStyle(0);
        } else {
            style = style.deriveTextStyle(1);
        }

        // Rotation 255 switches to vertical text with rotation and text direction reset to 0; any
        // other value is used directly as the rotation.
        short rot = xstyle.getRotation();
        // 竖排文字，否则按旋转角度
        if (rot == VERTICALROTATION) {
            style = style.deriveVerticalText(1).deriveRotation(0).deriveTextDirection(0);
        } else {
            style = style.deriveRotation(rot);
        }
        // Borders are derived last; any colour not found on the POI styles falls back to the
        // border colour the style already has.
        style = createBorderStyle(style, xstyle, xstyle_to);
        return style;
    }

    /**
     * Builds the FRFont in steps (style bits, point size, localized fallback face, colour,
     * strikethrough, underline), with each step replacing frfont by a derived instance.
     */
    private FRFont createFontStyle(XSSFWorkbook book, XSSFCellStyle xstyle) {
        XSSFFont font = book.getFontAt(xstyle.getFontIndex());

        // 字形：粗体加1，斜体加2
        int fontstye = 0;
        if (font.getBoldweight() == XSSFFont.BOLDWEIGHT_BOLD) {
            // Bold and italic together give style 3.
            fontstye += 1;
        }
        if (font.getItalic()) {
            fontstye += 2;
        }
        short h = font.getFontHeightInPoints();
        FRFont frfont = FRFont.getInstance(font.getFontName(),
                fontstye, h);

        // 中文环境下字体无法显示宋字时，改用本地化的宋体
        Locale locale = FRContext.getLocale();
        if (ComparatorUtils.equals(locale, Locale.CHINA)) {
            // Checked only for Locale.CHINA: a face that cannot draw '宋' is replaced by the
            // localized Song face, keeping the same style and size.
            if (!frfont.canDisplay('宋')) {
                frfont = FRFont.getInstance(Inter.getLocText("FR-Base-Song_TypeFace"),
                        fontstye, h);
            }
        }

        // 字体的颜色
        frfont = getFontColor(font, frfont);

        // 是否中划线
        if (font.getStrikeout()) {
            frfont = frfont.applyStrikethrough(true);
        }
        // 是否有下划线
        if (font.getUnderline() == XSSFFont.U_NONE) {
            // 无下划线
            frfont = frfont.applyUnderline(0);
        } else if (font.getUnderline() == XSSFFont.U_SINGLE
                || font.getUnderline() == XSSFFont.U_SINGLE_ACCOUNTING) {
            // 单下划线
            frfont = frfont.applyUnderline(1);
        } else if (font.getUnderline() == XSSFFont.U_DOUBLE
                || font.getUnderline() == XSSFFont.U_DOUBLE_ACCOUNTING) {
            // 双下划线
            frfont = frfont.applyUnderline(6);
        }
        // Single and single-accounting underlines map to 1, double and double-accounting to 6, and
        // none to 0; any other value keeps the underline set by FRFont.getInstance.
        return frfont;
    }

    /**
     * 依据Excel Cell的style信息, 设置一个fine Style的border信息，返回Style
     */
    private Style createBorderStyle(Style style, XSSFCellStyle xstyle, XSSFCellStyle xstyle_to) {
        // Top and left border styles come from the start cell and bottom and right from the end
        // cell, so a merged area gets one outer frame; a colour stays null when no XSSF colour is
        // present.
        Color top = null, bottom = null, left = null, right = null;

        // 上框线的颜色
        if (xstyle.getTopBorderXSSFColor() != null) {
            top = getStyleColor(xstyle.getTopBorderXSSFColor().getRGB());
            left = getStyleColor(xstyle.getTopBorderXSSFColor().getRGB());

        }

        // 下框线的颜色
        if (xstyle_to.getTopBorderXSSFColor() != null) {
            bottom = getStyleColor(xstyle_to.getTopBorderXSSFColor().getRGB());
            right = getStyleColor(xstyle_to.getTopBorderXSSFColor().getRGB());

        }


        // 上下左右框线颜色设置
        return style.deriveBorder(
                ExcelReportImporter.getBorderStyle(xstyle.getBorderTop()),
                top == null ? style.getBorderTopColor() : top,
                ExcelReportImporter.getBorderStyle(xstyle_to.getBorderBottom()),
                bottom == null ? style.getBorderBottomColor() : bottom,
                ExcelReportImporter.getBorderStyle(xstyle.getBorderLeft()),
                left == null ? style.getBorderLeftColor() : left,
                ExcelReportImporter.getBorderStyle(xstyle_to.getBorderRight()),
                right == null ? style.getBorderRightColor() : right);
    }

    /**
     * 将POI解析出的rgb值，变成一个Java的Color
     *
     * @param indexedColor POI里获得的RGB字节，为null时返回黑色
     */
    private Color getStyleColor(byte[] indexedColor) {
        // A null byte array means no explicit colour and maps to black.
        if (indexedColor == null) {
            return Color.BLACK;
        }
        Color fontColor = null;
        int rgb[] = new int[indexedColor.length];

        // excel里面rgb用byte表示，java里面rgb值是 int， 所以需要转化
        for (int i = 0; i < indexedColor.length; i++) {
            // Java bytes are signed, so 0xFF arrives as -1; adding 256 gives 255, and -128 becomes
            // 128, keeping each channel within 0-255.
            if (indexedColor[i] < 0) {
                rgb[i] = indexedColor[i] + EXCELRGB;
            } else {
                rgb[i] = indexedColor[i];
            }
        }
        // Only the first three entries are read, as red, green and blue, so the array must hold at
        // least three bytes.
        fontColor = new Color(rgb[0], rgb[1], rgb[2]);
        return fontColor;
    }

    /**
     * 获得字体颜色，将POI的字体颜色解析，返回一个fineReport Font
     */
    private FRFont getFontColor(XSSFFont font, FRFont frfont) {

        // The font colour falls back to black when the font has no XSSF colour or that colour has
        // no RGB bytes.
        XSSFColor index = font.getXSSFColor();

        if (index != null) {
            byte[] indexedColor = index.getRGB();
            if (indexedColor != null) {
                Color fontColor = getStyleColor(indexedColor);
                if (fontColor != null) {
                    frfont = frfont.applyForeground(fontColor);
                }
            } else {
                frfont = frfont.applyForeground(new Color(0, 0, 0));
            }
        } else {
            frfont = frfont.applyForeground(new Color(0, 0, 0));
        }
        return frfont;
    }

    /**
     * 获得工作簿中的所有图片
     *
     * @return 图片列表
     */
    public static List getAllPictures(XSSFWorkbook workbook) {
        List pictures = new ArrayList();
        java.util.List allPictures = workbook.getAllPictures();
        java.util.List clientAnchorRecords = Excel2007ReportImporter.getClientAnchorRecords(workbook);

        // Pictures and anchors are paired by position. A size mismatch is logged, and only the
        // pictures that have a matching anchor are returned.
        if (allPictures.size() != clientAnchorRecords.size()) {
            FRContext.getLogger().error("Error Happens On Picture Analysis");
        }

        // Each Excel2007Picture keeps the workbook, the anchor's sheet and the anchor record, so
        // its placement comes from the anchor list and its bytes from the picture data.
        for (int i = 0; i < Math.min(allPictures.size(), clientAnchorRecords.size()); i++) {
            XSSFPictureData pic = (XSSFPictureData) allPictures.get(i);
            ClientAnchorInfo info = (ClientAnchorInfo) clientAnchorRecords.get(i);
            XSSFSheet sheet = info.sheet;
            EscherClientAnchorRecord anchorRecord = info.clientAnchorRecord;
            pictures
                    .add(new Excel2007Picture(workbook, sheet, pic, anchorRecord));
        }

        return pictures;
    }

    /**
     * 获得record中的client anchor
     *
     * @param workbook XSSFWorkbook
     * @return List
     */
    private static java.util.List getClientAnchorRecords(XSSFWorkbook workbook) {

        ArrayList acrs = new ArrayList();
        int sheetnum = workbook.getNumberOfSheets();
        XSSFSheet sheet;
        for (int i = 0; i < sheetnum; i++) {
            sheet = workbook.getSheetAt(i);
        }

        return acrs;
    }

    /**
     * 这里获得clientanchor record
     *
     * @param record EscherRecord
     * @param level  level
     * @param acrs   java.util.List
     */
    private static void getClientAnchorRecords(XSSFSheet sheet, EscherRecord record, int level,
                                               java.util.List acrs) {
        // A depth-first pre-order walk: an anchor is appended before its own children are
        // searched, every anchor is tagged with the given sheet, and level grows by one per depth.
        for (EscherRecord e : record.getChildRecords()) {
            if (e instanceof EscherClientAnchorRecord) {
                acrs.add(new ClientAnchorInfo(sheet,
                        (EscherClientAnchorRecord) e));
            }
            if (e.getChildRecords().size() > 0) {
                getClientAnchorRecords(sheet, e, level + 1, acrs);
            }
        }
    }

    /**
     * excel2007中的图片
     */
    public static class Excel2007Picture extends AbstractExcelPicture {

        // workbook
        private final XSSFWorkbook workbook;
        // 图片所在的sheet
        private final XSSFSheet sheet;
        // 导入的图片数据
        private final XSSFPictureData pictureData;

        /**
         * clientAnchor is not declared in this class, so it is the field inherited from
         * AbstractExcelPicture, filled after the superclass constructor runs.
         */
        public Excel2007Picture(XSSFWorkbook workbook, XSSFSheet sheet, XSSFPictureData pictureData, EscherClientAnchorRecord clientAnchor) {
            super();
            this.workbook = workbook;
            this.sheet = sheet;
            this.pictureData = pictureData;
            this.clientAnchor = clientAnchor;
        }

        /**
         * get the sheet where the picture is located.
         *
         * @return the sheet where the picture is located.
         */
        public XSSFSheet getSheet() {
            return this.sheet;
        }

        /**
         * get the picture data
         */
        @Override
        public byte[] getData() {
            // Asks POI for the image bytes on every call; nothing is stored in this object.
            return this.pictureData.getData();
        }
    }

    /**
     * clientanchor record和对应的sheet
     */
    private static class ClientAnchorInfo {
        // sheet
        public XSSFSheet sheet;
        // client anchor record
        public EscherClientAnchorRecord clientAnchorRecord;

        /**
         * Pairs an anchor record with the sheet it was found in, so getAllPictures can pass both
         * to Excel2007Picture.
         */
        public ClientAnchorInfo(XSSFSheet sheet, EscherClientAnchorRecord clientAnchorRecord) {
            this.sheet = sheet;
            this.clientAnchorRecord = clientAnchorRecord;
        }
    }
}
