package com.fr.io.importer;

import com.fr.base.Style;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.StableUtils;
import com.fr.write.web.excel.CustomizeSheetConfig;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 按用户的设置把Excel的数据导入填报报表: Excel的每个sheet导入同名的报表(没有同名的时导入同序号的),
 * 标题行的文字与报表中的标题格对上列, 标题行以下的每行数据依次填入报表标题下面的行, 行不够时在最后一行之后插入.
 * 没有标题行时按列号对上, 数据从第一个有控件的行填起.
 */
public class CustomizedExcelReportImporter {

    // sheet名 -> 标题行(从1开始的行号文字)
    private Map<String, String> excelTitleConfig = new HashMap<String, String>();

    /**
     * @param excelTitleConfig sheet名到标题行(从1开始)的对照
     */
    public void setExcelTitleConfig(Map<String, String> excelTitleConfig) {
        // A null map becomes an empty one, so later lookups need no null check.
        this.excelTitleConfig = excelTitleConfig == null ? new HashMap<String, String>() : excelTitleConfig;
    }

    /**
     * 导入Excel的数据, 导入后重算报表
     *
     * @param book          填报的结果工作簿
     * @param contextBook   模板工作簿
     * @param excelBook     Excel的数据, 每个sheet一张报表, 格子在原来的位置
     * @param parameters    重算用的参数
     * @param isWidgetCheck 为true时只填有控件的格子
     * @throws WriteExcelImportException Excel的数据与报表对不上
     */
    public void importExcel2Book(WriteWorkBook book, FineBook contextBook, TemplateWorkBook excelBook, Map parameters,
                                 boolean isWidgetCheck) throws Exception {
        // Missing or empty input fails before anything is touched.
        if (book == null || excelBook == null || excelBook.getReportCount() == 0) {
            throw new WriteExcelImportException("No data to import.");
        }
        boolean imported = false;
        for (int i = 0; i < excelBook.getReportCount(); i++) {
            String sheetName = excelBook.getReportName(i);
            // A name match comes first. Otherwise the sheet uses the same index, if the book has
            // that many reports.
            int reportIndex = findReport(book, sheetName, i);
            // Sheets that are not an ElementCase are skipped silently.
            if (reportIndex < 0 || !(excelBook.getReport(i) instanceof ElementCase)) {
                continue;
            }
            WriteECReport report = book.getWriteReport(reportIndex);
            if (report == null) {
                continue;
            }
            // Config rows count from 1 and cell rows from 0, so config row 3 is row 2 here. A
            // negative result means there is no title row.
            int titleRow = CustomizeSheetConfig.parseLine(excelTitleConfig.get(sheetName)) - 1;
            importSheet(report, (ElementCase) excelBook.getReport(i), sheetName, titleRow, isWidgetCheck);
            // Recalculation needs the template report at the same index. Without one, the data is
            // filled but not recalculated.
            Report template = contextBook == null || reportIndex >= contextBook.getReportCount() ? null : contextBook.getReport(reportIndex);
            if (template != null) {
                report.recalculate(template, parameters == null ? new HashMap() : parameters, true);
            }
            imported = true;
        }
        // This fails only when no sheet was imported, so skipped sheets alone do not fail.
        if (!imported) {
            throw new WriteExcelImportException("No sheet of the Excel file matches a report.");
        }
    }

    private static int findReport(WriteWorkBook book, String sheetName, int index) {
        for (int i = 0; i < book.getReportCount(); i++) {
            if (sheetName != null && sheetName.equals(book.getReportName(i))) {
                return i;
            }
        }
        // The fallback is the position, or -1 when the index is past the last report.
        return index < book.getReportCount() ? index : -1;
    }

    private static String toText(CellElement ce) {
        Style style = ce.getStyle();
        String text = Style.valueToText(ce.getValue(), style == null ? null : style.getFormat());
        // Text is trimmed so titles match despite spaces, and null text becomes empty.
        return text == null ? "" : text.trim();
    }

    private void importSheet(WriteECReport report, ElementCase excel, String sheetName, int titleRow,
                             boolean isWidgetCheck) throws Exception {
        // Excel的数据: 行 -> (列 -> 值), 按行排序
        TreeMap<Integer, Map<Integer, Object>> dataRows = new TreeMap<Integer, Map<Integer, Object>>();
        Map<String, Integer> titles = new LinkedHashMap<String, Integer>();
        for (Iterator it = excel.cellIterator(); it.hasNext(); ) {
            CellElement ce = (CellElement) it.next();
            // Cells above the title row are ignored. With no title row (negative), every row is
            // data.
            if (ce.getRow() == titleRow) {
                String title = toText(ce);
                // Empty titles are skipped, and for a repeated title the first column met wins.
                if (title.length() > 0 && !titles.containsKey(title)) {
                    titles.put(title, ce.getColumn());
                }
            } else if (ce.getRow() > titleRow) {
                Map<Integer, Object> line = dataRows.get(ce.getRow());
                if (line == null) {
                    line = new HashMap<Integer, Object>();
                    dataRows.put(ce.getRow(), line);
                }
                // Data is keyed by Excel row but filled in order, so gaps close up. For example,
                // Excel rows 4 and 7 fill two consecutive report rows.
                line.put(ce.getColumn(), ce.getValue());
            }
        }
        // With no data below the title the report is left unchanged, yet the sheet still counts as
        // imported.
        if (dataRows.isEmpty()) {
            return;
        }
        // Excel的列 -> 报表的列
        Map<Integer, Integer> columnMap = new HashMap<Integer, Integer>();
        int dataStart;
        if (titleRow >= 0) {
            dataStart = mapTitles(report, titles, columnMap);
            if (columnMap.isEmpty()) {
                throw new WriteExcelImportException("The titles of the sheet \"" + sheetName + "\" match no title of the report.");
            }
        } else {
            // Without titles, each Excel column maps to the same report column.
            for (Map<Integer, Object> line : dataRows.values()) {
                for (Integer column : line.keySet()) {
                    columnMap.put(column, column);
                }
            }
            // Data starts at the first widget cell the iterator meets, or at row 0 when there is
            // none.
            dataStart = firstWidgetRow(report);
        }
        List<Integer> targetColumns = new ArrayList<Integer>(columnMap.values());
        // Existing rows are counted only in the mapped report columns.
        int existing = countDataRows(report, dataStart, targetColumns);
        if (existing == 0) {
            throw new WriteExcelImportException("The report of the sheet \"" + sheetName + "\" has no cell to fill.");
        }
        int needed = dataRows.size();
        if (needed > existing) {
            // The missing rows are inserted after the last existing data row, anchored at its
            // first widget column. For example, dataStart 5 with 3 existing rows and 7 needed
            // appends 4 rows after row 7.
            report.simpleAppendData(ColumnRow.valueOf(baseColumn(report, dataStart + existing - 1, targetColumns), dataStart + existing - 1),
                    false, needed - existing, false, true);
        }
        // Rows are filled in ascending Excel row order from dataStart.
        int k = 0;
        for (Map<Integer, Object> line : dataRows.values()) {
            int row = dataStart + k++;
            for (Map.Entry<Integer, Object> entry : line.entrySet()) {
                Integer column = columnMap.get(entry.getKey());
                if (column != null) {
                    // Excel columns without a mapping are dropped.
                    fill(report, column, row, entry.getValue(), isWidgetCheck);
                }
            }
        }
    }

    /**
     * 报表中文字与Excel标题相同的格子定下列, 这些格子最下面一行之后是数据
     *
     * @return 数据的第一行
     */
    private static int mapTitles(WriteECReport report, Map<String, Integer> titles, Map<Integer, Integer> columnMap) {
        int headerBottom = -1;
        Map<String, Integer> found = new HashMap<String, Integer>();
        // The loop stops once every title is found, and each title takes the first matching report
        // cell in iterator order.
        for (Iterator it = report.cellIterator(); it.hasNext() && found.size() < titles.size(); ) {
            CellElement ce = (CellElement) it.next();
            String text = toText(ce);
            if (titles.containsKey(text) && !found.containsKey(text)) {
                found.put(text, ce.getColumn());
                columnMap.put(titles.get(text), ce.getColumn());
                // This is the bottom of the lowest matched title, counting merged rows. For
                // example, a title at row 2 spanning 2 rows ends at 3, so data starts at 4.
                headerBottom = Math.max(headerBottom, ce.getRow() + ce.getRowSpan() - 1);
            }
        }
        // When nothing matches this returns 0, but the caller then throws because the mapping is
        // empty.
        return headerBottom + 1;
    }

    private static int firstWidgetRow(WriteECReport report) {
        for (Iterator it = report.cellIterator(); it.hasNext(); ) {
            CellElement ce = (CellElement) it.next();
            if (ce instanceof WriteCellElement && ((WriteCellElement) ce).getWidget() != null) {
                return ce.getRow();
            }
        }
        return 0;
    }

    /**
     * @return 从dataStart起连续有可填格子的行数
     */
    private static int countDataRows(WriteECReport report, int dataStart, List<Integer> columns) {
        int count = 0;
        // Counting stops at the first row with no widget in any mapped column, or at the report's
        // last row.
        while (dataStart + count < report.getRowCount() && baseColumn(report, dataStart + count, columns) >= 0) {
            count++;
        }
        return count;
    }

    /**
     * @return 该行中第一个有可填格子的列, 没有时为-1
     */
    private static int baseColumn(WriteECReport report, int row, List<Integer> columns) {
        // "First" follows the list order, not the column number.
        for (Integer column : columns) {
            WriteCellElement ce = report.getWriteCellElement(column, row);
            if (ce != null && ce.getWidget() != null) {
                return column;
            }
        }
        return -1;
    }

    private static void fill(WriteECReport report, int column, int row, Object value, boolean isWidgetCheck) {
        WriteCellElement ce = report.getWriteCellElement(column, row);
        // With isWidgetCheck, cells without a widget keep their value.
        if (ce == null || (isWidgetCheck && ce.getWidget() == null)) {
            return;
        }
        Style style = ce.getStyle();
        // Text for a number-formatted cell becomes a number if it parses once commas are removed,
        // so "1,234" becomes 1234. Otherwise the text is kept.
        if (value instanceof String && style != null && style.getFormat() instanceof NumberFormat) {
            Number number = StableUtils.string2Number(((String) value).replaceAll(",", ""));
            if (number != null) {
                value = number;
            }
        }
        report.setCellValue(column, row, value);
    }
}
