package com.fr.web;

import com.fr.base.BaseFormula;
import com.fr.base.CustomConfigManager;
import com.fr.io.importer.CustomizedExcelReportImporter;
import com.fr.io.importer.WriteExcelImportException;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.report.WriteECReport;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.upload.SmartFileManager;
import com.fr.write.web.excel.CustomizeExcelConfig;
import com.fr.write.web.excel.CustomizeSheetConfig;
import com.fr.write.web.excel.SheetDataManager;
import com.fr.write.web.excel.WebExcelUtils;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Importing an uploaded Excel file into a fill-in session of the sample Purchases.cpt (op=fr_write):
 * the file is cached and its sheets listed over HTTP; the import itself (imp_w_excel_data_customize)
 * is refused by the licence over HTTP and run behind that check as the command runs it.
 */
public class ExcelImportTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerTestSupport.start();
    }

    @After
    public void restoreDemoData() throws Exception {
        new WriteTest().restoreDemoData();
    }

    /**
     * An Excel 2007 file: the sheets named, each with its rows of numbers and texts.
     */
    private static byte[] xlsx(String[] names, Object[][]... sheets) throws Exception {
        XSSFWorkbook book = new XSSFWorkbook();
        for (int s = 0; s < names.length; s++) {
            XSSFSheet sheet = book.createSheet(names[s]);
            for (int r = 0; r < sheets[s].length; r++) {
                XSSFRow row = sheet.createRow(r);
                for (int c = 0; c < sheets[s][r].length; c++) {
                    Object value = sheets[s][r][c];
                    if (value instanceof Number) {
                        row.createCell(c).setCellValue(((Number) value).doubleValue());
                    } else if (value != null) {
                        row.createCell(c).setCellValue((String) value);
                    }
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        book.write(bytes);
        return bytes.toByteArray();
    }

    /**
     * Uploads the file as a browser's form does (c_cache_excel); the answer.
     */
    private static String upload(String sessionID, byte[] file) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(ServerTestSupport.start() + "?op=fr_write&cmd=c_cache_excel&sessionID=" + sessionID).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=part");
        OutputStream out = conn.getOutputStream();
        out.write("--part\r\nContent-Disposition: form-data; name=\"file\"; filename=\"purchases.xlsx\"\r\n\r\n".getBytes("UTF-8"));
        out.write(file);
        out.write("\r\n--part--\r\n".getBytes("UTF-8"));
        out.close();
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            bytes.write(b);
        }
        return bytes.toString("UTF-8");
    }

    /**
     * What imp_w_excel_data_customize runs past its licence check: the configured sheet (title
     * line from 1, columns left out) of the cached file is imported into the session's book, and
     * the file is dropped.
     */
    private static void importExcel(String sessionID, String sheetName, String titleLine, int[] excludeCols, boolean isWidgetCheck) throws Exception {
        CustomizeExcelConfig config = new CustomizeExcelConfig();
        config.cacheConfig(new CustomizeSheetConfig(sheetName, titleLine, "", excludeCols));
        Map paraMap = new HashMap();
        paraMap.put("sessionID", sessionID);
        paraMap.put("excelConfig", config);
        Map<String, String> titles = new HashMap<String, String>();
        titles.put(sheetName, titleLine);
        ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        CustomizedExcelReportImporter importer = new CustomizedExcelReportImporter();
        importer.setExcelTitleConfig(titles);
        try {
            importer.importExcel2Book((WriteWorkBook) infor.getWorkBook2Show(), infor.getContextBook(),
                    WebExcelUtils.customizedDealWithUploadExcel(CommandDispatch.request("sessionID=" + sessionID), null, paraMap),
                    infor.getParameterMap4Execute(), isWidgetCheck);
        } finally {
            SmartFileManager.getInstance().removeFile(sessionID);
            SheetDataManager.getInstance().removeDataByKey(sessionID);
        }
    }

    /**
     * The values of the rows of the sheet from the second on, of its first columns (of a formula
     * its result).
     */
    private static String rows(String sessionID, int columns) {
        WriteECReport sheet = WriteTest.sheet(sessionID);
        StringBuilder text = new StringBuilder();
        for (int r = 1; r < sheet.getRowCount(); r++) {
            for (int c = 0; c < columns; c++) {
                Object value = sheet.getCellValue(c, r);
                text.append(c > 0 ? "," : r > 1 ? ";" : "").append(value instanceof BaseFormula ? ((BaseFormula) value).getResult() : value);
            }
        }
        return text.toString();
    }

    @Test
    public void uploadedExcelFillsTheSheetAndASubmitWritesIt() throws Exception {
        String sessionID = WriteTest.openWrite(WriteTest.PURCHASES);
        byte[] file = xlsx(new String[]{"Purchases", "Notes"},
                new Object[][]{{"ID", "Product", "Quantity"}, {1, "Green tea", 12}, {2, "Coffee", 6}, {3, "Bread", 20}},
                new Object[][]{{"checked"}});
        assertEquals("[\"Purchases\",\"Notes\"]", upload(sessionID, file));
        assertEquals("{\"sheetName\":\"Purchases\",\"rowCount\":4,\"columnCount\":3,\"rows\":[[\"ID\",\"Product\",\"Quantity\"],"
                + "[\"1\",\"Green tea\",\"12\"],[\"2\",\"Coffee\",\"6\"],[\"3\",\"Bread\",\"20\"]]}", WriteTest.write(sessionID, "imp_get_sheet_data", "&sheetIndex=0"));
        assertEquals("success", WriteTest.write(sessionID, "clean_excel_cache", ""));
        assertEquals("{\"error\":\"No sheet 0\"}", WriteTest.write(sessionID, "imp_get_sheet_data", "&sheetIndex=0"));
        upload(sessionID, file);
        String refused = WriteTest.write(sessionID, "imp_w_excel_data_customize", "&config=" + URLEncoder.encode("[{sheetName:'Purchases',titleLine:'1'}]", "UTF-8"));
        assertTrue(refused, refused.contains("The current licence does not support the function: MultiExcelImport."));

        importExcel(sessionID, "Purchases", "1", new int[0], CustomConfigManager.getInstance().isCheckWidget());
        // the totals are calculated again
        assertEquals("1,Green tea,12,4.50,54.0;2,Coffee,6,6.00,36.0;3,Bread,20,2.20,44.0", rows(sessionID, 5));
        assertEquals("[{\"fr_submitinfo\":{\"success\":true}}]", WriteTest.write(sessionID, "submit_w_report", ""));
        assertEquals("1,Green tea,12,4.50;2,Coffee,6,6.00;3,Bread,20,2.20", WriteTest.query(WriteTest.PURCHASE_ROWS));
    }

    @Test
    public void cellsAreMatchedByTitleOrElseByColumnAndRowsAreAppended() throws Exception {
        // no report is named Other: the sheet of the same index; its titles in another order
        String sessionID = WriteTest.openWrite(WriteTest.PURCHASES);
        upload(sessionID, xlsx(new String[]{"Other"}, new Object[][]{{"Quantity", "Note", "ID", "Price", "Product"},
                {12, "new", 1, 9, "Green tea"}, {6, "", 2, 9, "Coffee"}, {30, "", 3, 9, "Rye bread"}}));
        // the note has no title in the report, the quantity is left out, the price has no editor
        importExcel(sessionID, "Other", "1", new int[]{0}, true);
        assertEquals("1,Green tea,10,4.50,45.0;2,Coffee,5,6.00,30.0;3,Rye bread,20,2.20,44.0", rows(sessionID, 5));

        // no title line: the columns of the report from its first row with an editor, every cell
        // without the widget check; a row is appended for the fourth
        sessionID = WriteTest.openWrite(WriteTest.PURCHASES);
        upload(sessionID, xlsx(new String[]{"sheet1"}, new Object[][]{{5, "Milk", 2, 1.5}, {2, "Coffee", 5, 6}, {3, "Bread", 20, 2.2}, {4, "Jam", 1, 3}}));
        importExcel(sessionID, "sheet1", "", new int[0], false);
        assertEquals("5,Milk,2,1.5;2,Coffee,5,6;3,Bread,20,2.2;4,Jam,1,3", rows(sessionID, 4));

        upload(sessionID, xlsx(new String[]{"sheet1"}, new Object[][]{{"Key", "Name"}, {5, "Milk"}}));
        try {
            importExcel(sessionID, "sheet1", "1", new int[0], true);
            fail();
        } catch (WriteExcelImportException e) {
            assertEquals("The titles of the sheet \"sheet1\" match no title of the report.", e.getMessage());
        }
    }
}
