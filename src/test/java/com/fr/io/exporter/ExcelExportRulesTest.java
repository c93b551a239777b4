package com.fr.io.exporter;

import com.fr.base.PaperSize;
import com.fr.io.core.ExcelExporterReport;
import com.fr.io.exporter.excel.stream.StreamExcel2007Exporter;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.stable.PaperSetting;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.report.ResultECReport;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ActorFactory;
import com.fr.web.ServerTestSupport;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;

/**
 * The rules the Excel 2007 exporters rest on: merged regions written row by row through the
 * streaming workbook, the parts a report is cut into at the sheet limits, and the sheets of
 * the page-to-sheet export.
 */
public class ExcelExportRulesTest {

    /**
     * Tests here execute templates that take their data connections from the server's env, so it
     * must be started before any test runs.
     */
    @BeforeClass
    public static void useServerEnv() throws Exception {
        // the server's env holds the data connections of the templates
        ServerTestSupport.start();
    }

    private static ResultWorkBook execute(WorkBook book) {
        return book.execute(new HashMap(), ActorFactory.getActor("page"));
    }

    private static XSSFWorkbook export(AppExporter exporter, ResultWorkBook book) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exporter.export(out, book);
        // The bytes are read back with POI, so the assertions check the file as it was written
        // rather than the exporter's own state.
        return new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
    }

    /**
     * A1 merged down 150 rows, B1 to B250 numbered 1 to 250, "--5" in C1.
     */
    private static ResultWorkBook tallSheet() {
        WorkSheet sheet = new WorkSheet();
        // Column 0, row 0, one column wide and 150 rows high. The merge ends past the 100th row,
        // so it is still open when the first rows leave the streaming window.
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, 1, 150, "tall"));
        for (int row = 0; row < 250; row++) {
            // Row index r holds r + 1, so the last row (index 249) holds 250.
            sheet.addCellElement(new DefaultTemplateCellElement(1, row, Integer.valueOf(row + 1)));
        }
        sheet.addCellElement(new DefaultTemplateCellElement(2, 0, "--5"));
        WorkBook book = new WorkBook();
        book.addReport("tall", sheet);
        return execute(book);
    }

    @Test
    public void mergesAndRowsPastTheStreamingWindowAreWritten() throws Exception {
        // the streaming workbook keeps only 100 rows in memory
        Sheet sheet = export(new StreamExcel2007Exporter(), tallSheet()).getSheet("tall");
        assertEquals(1, sheet.getNumMergedRegions());
        assertEquals("A1:A150", sheet.getMergedRegion(0).formatAsString());
        // The row index is zero-based, so 249 is the 250th row, well past the 100 rows kept in
        // memory.
        assertEquals(249, sheet.getLastRowNum());
        assertEquals(250, sheet.getRow(249).getCell(1).getNumericCellValue(), 0);
        // a text starting with -- stays text
        Cell text = sheet.getRow(0).getCell(2);
        assertEquals("--5", text.getStringCellValue());
        // "@" is the text format, so Excel will not read the value back as a negative number.
        assertEquals("@", text.getCellStyle().getDataFormatString());
    }

    @Test
    public void aLetterPaperReportIsPrintedOnLetter() throws Exception {
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, "letter"));
        PaperSetting paper = new PaperSetting();
        paper.setPaperSize(PaperSize.PAPERSIZE_LETTER);
        ReportSettings settings = new ReportSettings();
        settings.setPaperSetting(paper);
        sheet.setReportSettings(settings);
        WorkBook book = new WorkBook();
        book.addReport("letter", sheet);
        Sheet exported = export(new StreamExcel2007Exporter(), execute(book)).getSheet("letter");
        assertEquals(PrintSetup.LETTER_PAPERSIZE, exported.getPrintSetup().getPaperSize());
    }

    @Test
    public void aPartOfAReportStartsAtItsFirstRowAndCutsTheMergesItCrosses() {
        // as a report past the sheet's row limit is cut into parts, here rows 101 to 200
        ResultECReport report = (ResultECReport) tallSheet().getReport(0);
        // Row 100 of the report, zero-based, becomes row 0 of the part.
        ExcelExporterReport part = new ExcelExporterReport(report, 0, 100, 3, 100);
        assertEquals(100, part.getRowCount());
        assertEquals(report.getRowHeight(100), part.getRowHeight(0));
        Iterator it = part.cellIterator();
        CellElement merged = (CellElement) it.next();
        assertEquals("tall", merged.getValue());
        assertEquals(0, merged.getRow());
        // The 150-row merge starts at row 0 and the part starts at row 100, so 150 - 100 = 50 of
        // its rows fall inside the part. The value moves to the part's first row.
        assertEquals(50, merged.getRowSpan());
        CellElement number = (CellElement) it.next();
        assertEquals(0, number.getRow());
        // B101 (row index 100) holds 100 + 1.
        assertEquals(101, ((Number) number.getValue()).intValue());
    }

    @Test
    public void eachPageIsASheetNumberedOnAcrossTheReports() throws Exception {
        // two reports of two pages each (7 rows a page)
        WorkBook book = read("/com/fr/web/paging.cpt");
        book.addReport("Second", read("/com/fr/web/paging.cpt").getTemplateReport(0));
        XSSFWorkbook wb = export(new PageToSheetExcel2007Exporter(null), execute(book));
        // Two reports of two pages each give four sheets. The names run on from Page1 to Page4
        // instead of starting again with the second report.
        assertEquals(4, wb.getNumberOfSheets());
        for (int i = 0; i < 4; i++) {
            assertEquals("Page" + (i + 1), wb.getSheetName(i));
        }
        // each sheet starts with the first row of its page
        assertEquals("ID", wb.getSheet("Page1").getRow(0).getCell(0).getStringCellValue());
        assertEquals(7, wb.getSheet("Page2").getRow(0).getCell(0).getNumericCellValue(), 0);
        // Page3 is the second report's first page, so it starts again with the header.
        assertEquals("ID", wb.getSheet("Page3").getRow(0).getCell(0).getStringCellValue());
        assertEquals(12, wb.getSheet("Page4").getRow(5).getCell(0).getNumericCellValue(), 0);
    }

    private static WorkBook read(String resource) throws Exception {
        InputStream in = ExcelExportRulesTest.class.getResourceAsStream(resource);
        WorkBook book = new WorkBook();
        book.readStream(in);
        in.close();
        return book;
    }
}
