package com.fr.write.web.excel;

import com.fr.base.Style;
import com.fr.io.importer.Excel2007ReportImporter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.web.core.upload.SmartFileManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * The steps of importing an uploaded Excel file into a write report: caching the file and its
 * sheets, describing a sheet to the page, and building the book of the data chosen by the user.
 */
public class WebExcelUtils {
    /**
     * The rows of a sheet shown to the user to choose the title and data lines.
     */
    private static final int PREVIEW_ROWS = 10;

    private WebExcelUtils() {
    }

    /**
     * The upload could not be read.
     */
    public static class ExcelUploadException extends Exception {
        public ExcelUploadException(String message) {
            super(message);
        }
    }

    /**
     * Stores the Excel file uploaded with the request under the session id and reads its sheets.
     */
    public static void cacheTMPExcel(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // Without a file nothing is stored and the session keeps whatever book it had cached
        // before.
        if (!storeUpload(req, sessionID)) {
            throw new ExcelUploadException("No Excel file uploaded.");
        }
        // The new book replaces the one cached under the session id. When readBook throws, for a
        // file that is not xlsx, the earlier book stays.
        SheetDataManager.getInstance().putData(sessionID, readBook(sessionID));
    }

    /**
     * The names of the sheets of the Excel file cached for the session, none when nothing is.
     */
    public static String[] getSheetsName(String sessionID) {
        TemplateWorkBook book = getCachedBook(sessionID);
        if (book == null) {
            return new String[0];
        }
        String[] names = new String[book.getReportCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = book.getReportName(i);
        }
        return names;
    }

    /**
     * A sheet of the cached Excel file for the page: its name, size and the texts of its first
     * rows.
     */
    public static JSONObject getExcelConfigBySheet(HttpServletRequest req, HttpServletResponse res, String sessionID, int sheetIndex) throws Exception {
        JSONObject jo = new JSONObject();
        TemplateWorkBook book = getCachedBook(sessionID);
        // A missing book or a bad index gives an "error" entry instead of an exception, so the
        // page always gets a JSON object.
        if (book == null || sheetIndex < 0 || sheetIndex >= book.getReportCount()) {
            jo.put("error", "No sheet " + sheetIndex);
            return jo;
        }
        TemplateReport report = book.getTemplateReport(sheetIndex);
        jo.put("sheetName", book.getReportName(sheetIndex));
        // A sheet that is not a WorkSheet gives only its name, with no size or rows.
        if (!(report instanceof WorkSheet)) {
            return jo;
        }
        WorkSheet sheet = (WorkSheet) report;
        int rowCount = sheet.getRowCount();
        int columnCount = sheet.getColumnCount();
        jo.put("rowCount", rowCount);
        jo.put("columnCount", columnCount);
        JSONArray rows = new JSONArray();
        // At most PREVIEW_ROWS rows but every column: a sheet of 3 rows gives 3 rows, one of 500
        // rows gives 10.
        for (int r = 0; r < Math.min(rowCount, PREVIEW_ROWS); r++) {
            JSONArray row = new JSONArray();
            for (int c = 0; c < columnCount; c++) {
                // The column comes first, then the row. An empty cell becomes "", so every row
                // array has columnCount entries.
                CellElement cell = sheet.getCellElement(c, r);
                row.put(cell == null ? "" : toText(cell));
            }
            rows.put(row);
        }
        jo.put("rows", rows);
        return jo;
    }

    /**
     * The book of the data to import: the configured sheets of the Excel file cached for the
     * session (or uploaded with the request), each with its title row and its data rows, the
     * excluded columns left out. Cells keep their places in the sheet.
     *
     * @param paraMap "sessionID" and "excelConfig" (a CustomizeExcelConfig)
     */
    public static TemplateWorkBook customizedDealWithUploadExcel(HttpServletRequest req, HttpServletResponse res, Map paraMap) throws Exception {
        String sessionID = (String) paraMap.get("sessionID");
        CustomizeExcelConfig config = (CustomizeExcelConfig) paraMap.get("excelConfig");
        // The cached book wins. A file sent with the request is stored and read only when nothing
        // is cached for the session.
        TemplateWorkBook source = getCachedBook(sessionID);
        if (source == null && storeUpload(req, sessionID)) {
            source = readBook(sessionID);
        }
        if (source == null) {
            throw new ExcelUploadException("No Excel file uploaded.");
        }
        WorkBook result = new WorkBook();
        for (int i = 0; i < source.getReportCount(); i++) {
            String name = source.getReportName(i);
            // Sheets are matched to their config by name. With no config, or a sheet without a
            // config, the sheet is skipped.
            CustomizeSheetConfig sheetConfig = config == null ? null : config.getSheetConfig(name);
            TemplateReport report = source.getTemplateReport(i);
            if (sheetConfig == null || !(report instanceof WorkSheet)) {
                continue;
            }
            WorkSheet target = new WorkSheet();
            for (Iterator it = ((WorkSheet) report).cellIterator(); it.hasNext(); ) {
                TemplateCellElement cell = (TemplateCellElement) it.next();
                // Cells keep their row and column, so left-out rows and columns stay as gaps in
                // the target. The clone is added, not the cell of the cached book, which stays
                // cached for later calls.
                if (sheetConfig.isRowImported(cell.getRow()) && !sheetConfig.isExcluded(cell.getColumn())) {
                    target.addCellElement((TemplateCellElement) cell.clone());
                }
            }
            result.addReport(name, target);
        }
        // An import with no sheet left is an error, not an empty book.
        if (result.getReportCount() == 0) {
            throw new ExcelUploadException("No sheet of the Excel file is configured.");
        }
        return result;
    }

    /**
     * Reads the Excel file uploaded with the request (stored under the key until removed) into a
     * book of its sheets.
     */
    public static TemplateWorkBook readUploadedBook(HttpServletRequest req, String key) throws Exception {
        if (!storeUpload(req, key)) {
            throw new ExcelUploadException("No Excel file uploaded.");
        }
        return readBook(key);
    }

    private static String toText(CellElement cell) {
        Style style = cell.getStyle();
        // A cell without a style is converted with a null format.
        return Style.valueToText(cell.getValue(), style == null ? null : style.getFormat());
    }

    private static TemplateWorkBook getCachedBook(String sessionID) {
        Object data = SheetDataManager.getInstance().getData(sessionID);
        return data instanceof TemplateWorkBook ? (TemplateWorkBook) data : null;
    }

    /**
     * Stores the file of the request under the key: the first file part of a multipart request,
     * else the body of the request. False when the request carries no content.
     */
    private static boolean storeUpload(HttpServletRequest req, String key) throws Exception {
        String contentType = req.getContentType();
        // Compared in lower case, so "Multipart/form-data" counts as multipart too.
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
            for (Part part : req.getParts()) {
                // Only parts with a file name and content count, and the first one wins. Plain
                // form fields and any further files are ignored.
                if (part.getSubmittedFileName() != null && part.getSize() > 0) {
                    InputStream in = part.getInputStream();
                    try {
                        SmartFileManager.getInstance().putFile(key, in);
                    } finally {
                        in.close();
                    }
                    return true;
                }
            }
            return false;
        }
        // Only an explicit length of 0 means no content. An unknown length (-1) is still read.
        if (req.getContentLength() == 0) {
            return false;
        }
        InputStream in = req.getInputStream();
        try {
            SmartFileManager.getInstance().putFile(key, in);
        } finally {
            in.close();
        }
        // The stored length is checked because a body of unknown length may still be empty.
        return SmartFileManager.getInstance().getFile(key).length() > 0;
    }

    /**
     * Reads the stored file of the key (an Excel 2007 workbook) into a book of its sheets.
     */
    private static TemplateWorkBook readBook(String key) throws Exception {
        File file = SmartFileManager.getInstance().getFile(key);
        if (file == null) {
            throw new ExcelUploadException("No Excel file uploaded.");
        }
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            // The mark lets reset give the importer the stream from its first byte. The limit of 4
            // covers the 2 bytes read.
            in.mark(4);
            int b1 = in.read();
            int b2 = in.read();
            in.reset();
            // An xlsx file is a zip archive, starting with "PK".
            if (b1 != 'P' || b2 != 'K') {
                throw new ExcelUploadException("Only Excel 2007 (xlsx) files can be imported.");
            }
            return new Excel2007ReportImporter().generateWorkBookByStream(in);
        } finally {
            in.close();
        }
    }
}
