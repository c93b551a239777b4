package com.fr.io.exporter;

import com.fr.base.BaseFormula;
import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.general.FRFont;
import com.fr.io.exporter.excel.stream.StreamExcel2007Exporter;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.PresentValueElem;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.UNIT;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFComment;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;

import java.awt.Color;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 原样导出Excel: 每张报表一个sheet. Excel 2003用HSSF写, Excel 2007交给StreamExcel2007Exporter.
 */
public class ExcelExporter<T> extends AbstractAppExporter<T> {

    /**
     * 每张报表的纸张设置
     */
    protected List paperSettingList;

    /**
     * 每张报表中要加批注的格子: ColumnRow -> 批注
     */
    protected Map[] postilMap;

    /**
     * 同一个Style只建一个Excel样式
     */
    private Map styleCache = new HashMap();

    public ExcelExporter() {
        this(null);
    }

    public ExcelExporter(List paperSettingList) {
        this.paperSettingList = paperSettingList;
    }

    public void setPostilMap(Map[] postilMap) {
        this.postilMap = postilMap;
    }

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        if (book == null) {
            throw new Exception("Report can not be null!");
        }
        if (!isExcel2003()) {
            new StreamExcel2007Exporter(paperSettingList).export(out, book);
            return;
        }
        HSSFWorkbook wb = new HSSFWorkbook();
        // POI styles belong to one workbook, so the cache is cleared for each new workbook.
        styleCache.clear();
        // Holds lower-cased sheet names, since Excel compares sheet names without regard to case.
        Set names = new HashSet();
        for (int i = 0; i < book.getReportCount(); i++) {
            Report report = book.getReport(i);
            if (!(report instanceof ECReport)) {
                continue;
            }
            Sheet sheet = wb.createSheet(sheetName(book.getReportName(i), i, names));
            // postilMap may be shorter than the report list; reports past its end get no comments.
            writeReport(wb, sheet, (ECReport) report, postilMap != null && i < postilMap.length ? postilMap[i] : null);
        }
        // Excel cannot open a workbook without sheets, so an empty export still gets Sheet1.
        if (wb.getNumberOfSheets() == 0) {
            wb.createSheet("Sheet1");
        }
        wb.write(out);
        out.flush();
    }

    /**
     * 页面一页接一页地写到一个sheet中, 页之间分页
     */
    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        if (!isExcel2003()) {
            // Pages always go out as HSSF; the version setting only causes this log line.
            FRContext.getLogger().info("Pages are exported as Excel 2003.");
        }
        HSSFWorkbook wb = new HSSFWorkbook();
        styleCache.clear();
        Sheet sheet = wb.createSheet("Sheet1");
        writePages(wb, sheet, pageSet);
        wb.write(out);
        out.flush();
    }

    protected static String sheetName(String name, int index, Set used) {
        // An empty name becomes "Sheet" plus the 1-based index. createSafeSheetName replaces
        // invalid characters and cuts the name to 31 characters.
        String n = WorkbookUtil.createSafeSheetName(name == null || name.length() == 0 ? "Sheet" + (index + 1) : name);
        String result = n;
        // Duplicates get (2), (3) and so on, and the name is cut so the result stays within 31
        // characters: a second "Sales" becomes "Sales(2)".
        for (int k = 2; used.contains(result.toLowerCase()); k++) {
            String suffix = "(" + k + ")";
            result = n.substring(0, Math.min(n.length(), 31 - suffix.length())) + suffix;
        }
        used.add(result.toLowerCase());
        return result;
    }

    /**
     * 报表的格子, 合并, 行高列宽, 批注写到sheet中
     */
    protected void writeReport(HSSFWorkbook wb, Sheet sheet, ECReport report, Map postils) {
        for (int c = 0; c < report.getColumnCount(); c++) {
            setColumnWidth(sheet, c, report.getColumnWidth(c));
        }
        for (int r = 0; r < report.getRowCount(); r++) {
            setRowHeight(sheet, r, report.getRowHeight(r));
        }
        HSSFPatriarch patriarch = null;
                for (Iterator it = report.cellIterator(); it.hasNext(); ) {
            CellElement ce = (CellElement) it.next();
            writeCell(wb, sheet, ce, ce.getColumn(), ce.getRow());
            Object postil = postils == null ? null : postils.get(ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
            if (postil != null) {
                // One drawing per sheet is made when the first comment is needed, and the rest
                // share it.
                if (patriarch == null) {
                    patriarch = (HSSFPatriarch) sheet.createDrawingPatriarch();
                }
                // The comment box starts one column right of and one row below the cell, and
                // reaches to 4 columns right and 5 rows below it. For column 1, row 1, the anchor
                // runs from column 2, row 2 to column 5, row 6.
                HSSFComment comment = patriarch.createCellComment(new HSSFClientAnchor(0, 0, 0, 0,
                        (short) (ce.getColumn() + 1), ce.getRow() + 1, (short) (ce.getColumn() + 4), ce.getRow() + 5));
                comment.setString(new HSSFRichTextString(postil.toString()));
                getCell(sheet, ce.getColumn(), ce.getRow()).setCellComment(comment);
            }
        }
    }

    /**
     * 每页的各块依次向下写, 每页之后加分页符
     */
    protected void writePages(HSSFWorkbook wb, Sheet sheet, PageSetProvider pageSet) {
                int rowOffset = 0;
        for (int p = 0; hasPage(pageSet, p); p++) {
            ReportPageProvider page = pageSet.getPage(p);
            List clipped = page.getClippedPageList();
            for (int k = 0; k < clipped.size(); k++) {
                ClippedPageProvider cp = (ClippedPageProvider) clipped.get(k);
                for (int c = 0; c < cp.getColumnCount(); c++) {
                    // All pages share the sheet's columns, so each column keeps the widest width
                    // seen on any page.
                    if (sheet.getColumnWidth(c) < toWidth(cp.getColumnWidth(c))) {
                        setColumnWidth(sheet, c, cp.getColumnWidth(c));
                    }
                }
                for (int r = 0; r < cp.getRowCount(); r++) {
                    // Pages are stacked: rows are shifted by rowOffset, columns are not.
                    setRowHeight(sheet, rowOffset + r, cp.getRowHeight(r));
                    for (Iterator it = cp.getRow(r); it.hasNext(); ) {
                        CellElement ce = (CellElement) it.next();
                        writeCell(wb, sheet, ce, ce.getColumn(), rowOffset + ce.getRow());
                    }
                }
                rowOffset += cp.getRowCount();
            }
            // A break goes after the last row of each page; none is set while no row has been
            // written.
            if (rowOffset > 0) {
                sheet.setRowBreak(rowOffset - 1);
            }
        }
    }

    /**
     * 报表样式转成Excel样式: 字体, 背景色, 对齐, 边框, 换行, 格式
     */
    private CellStyle toCellStyle(HSSFWorkbook wb, Style style) {
        // Cached per Style, so each distinct style makes one HSSF style; an HSSF workbook holds
        // only a limited number of styles.
        CellStyle cs = (CellStyle) styleCache.get(style);
        if (cs != null) {
            return cs;
        }
        cs = wb.createCellStyle();
        HSSFPalette palette = wb.getCustomPalette();
        FRFont frFont = style.getFRFont();
        if (frFont != null) {
            Font font = wb.createFont();
            font.setFontName(frFont.getName());
            // Whole points only, at least 1.
            font.setFontHeightInPoints((short) Math.max(1, frFont.getSize()));
            font.setBoldweight(frFont.isBold() ? Font.BOLDWEIGHT_BOLD : Font.BOLDWEIGHT_NORMAL);
            font.setItalic(frFont.isItalic());
            if (frFont.getForeground() != null) {
                // The palette's nearest colour is used, or automatic when none is found.
                font.setColor(colorIndex(palette, frFont.getForeground()));
            }
            cs.setFont(font);
        }
        if (style.getBackground() instanceof ColorBackground && ((ColorBackground) style.getBackground()).getColor() != null) {
            cs.setFillForegroundColor(colorIndex(palette, ((ColorBackground) style.getBackground()).getColor()));
            cs.setFillPattern(CellStyle.SOLID_FOREGROUND);
        }
        // Only left, centre and right are mapped; other values keep the POI default.
        switch (style.getHorizontalAlignment()) {
            case Style.LEFT:
                cs.setAlignment(CellStyle.ALIGN_LEFT);
                break;
            case Style.CENTER:
                cs.setAlignment(CellStyle.ALIGN_CENTER);
                break;
            case Style.RIGHT:
                cs.setAlignment(CellStyle.ALIGN_RIGHT);
                break;
            default:
                break;
        }
        cs.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        // Any line style is written as a thin border.
        if (style.getBorderTop() != Style.LINE_NONE) {
            cs.setBorderTop(CellStyle.BORDER_THIN);
        }
        if (style.getBorderLeft() != Style.LINE_NONE) {
            cs.setBorderLeft(CellStyle.BORDER_THIN);
        }
        if (style.getBorderBottom() != Style.LINE_NONE) {
            cs.setBorderBottom(CellStyle.BORDER_THIN);
        }
        if (style.getBorderRight() != Style.LINE_NONE) {
            cs.setBorderRight(CellStyle.BORDER_THIN);
        }
        cs.setWrapText(style.getTextStyle() == Style.TEXTSTYLE_WRAPTEXT);
        Format format = style.getFormat();
        // Java patterns are used as written, without conversion.
        String pattern = format instanceof DecimalFormat ? ((DecimalFormat) format).toPattern()
                : format instanceof SimpleDateFormat ? ((SimpleDateFormat) format).toPattern() : null;
        if (pattern != null) {
            cs.setDataFormat(wb.createDataFormat().getFormat(pattern));
        }
        styleCache.put(style, cs);
        return cs;
    }

    private static short colorIndex(HSSFPalette palette, Color color) {
        HSSFColor c = palette.findSimilarColor(color.getRed(), color.getGreen(), color.getBlue());
        return c == null ? HSSFColor.AUTOMATIC.index : c.getIndex();
    }

    /**
     * Example: 64 pixels give 64 * 256 / 7 = 2340 units. The cap of 255 characters is the widest
     * column Excel allows.
     */
    private static int toWidth(UNIT width) {
        // Excel列宽以1/256个字符宽为单位, 一个字符约7像素
        return Math.min(255 * 256, (int) (width.toPixI(96) * 256 / 7.0));
    }

    private static void setColumnWidth(Sheet sheet, int column, UNIT width) {
        if (width != null) {
            sheet.setColumnWidth(column, toWidth(width));
        }
    }

    private static void setRowHeight(Sheet sheet, int row, UNIT height) {
        if (height != null) {
            Row r = sheet.getRow(row) == null ? sheet.createRow(row) : sheet.getRow(row);
            // 409 points is the tallest row Excel allows.
            r.setHeightInPoints(Math.min(409f, height.toPTValue4Scale2()));
        }
    }

    private static Cell getCell(Sheet sheet, int column, int row) {
        // Existing rows and cells are reused, so a later write to the same position keeps what was
        // set before.
        Row r = sheet.getRow(row) == null ? sheet.createRow(row) : sheet.getRow(row);
        return r.getCell(column) == null ? r.createCell(column) : r.getCell(column);
    }

    private void writeCell(HSSFWorkbook wb, Sheet sheet, CellElement ce, int column, int row) {
        Cell cell = getCell(sheet, column, row);
        Object value = ce.getValue();
        // A present value, when set, is written instead of the stored value.
        if (ce instanceof PresentValueElem && ((PresentValueElem) ce).getPresentValue() != null) {
            value = ((PresentValueElem) ce).getPresentValue();
        }
        if (value instanceof BaseFormula) {
            value = ((BaseFormula) value).getResult();
        }
        if (value instanceof Number) {
            cell.setCellValue(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            cell.setCellValue(((Boolean) value).booleanValue());
        } else if (value instanceof Date) {
            cell.setCellValue((Date) value);
        } else if (value != null) {
            cell.setCellValue(value.toString());
        }
        if (ce.getStyle() != null) {
            cell.setCellStyle(toCellStyle(wb, ce.getStyle()));
        }
        // Single cells need no merge. The range is inclusive, so column 2 with a span of 3 covers
        // columns 2-4.
        if (ce.getColumnSpan() > 1 || ce.getRowSpan() > 1) {
            sheet.addMergedRegion(new CellRangeAddress(row, row + ce.getRowSpan() - 1, column, column + ce.getColumnSpan() - 1));
        }
    }
}
