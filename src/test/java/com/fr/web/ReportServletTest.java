package com.fr.web;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The program's start: ReportServlet as web.xml maps it, with the services that EngineModule and
 * the modules it starts register.
 */
public class ReportServletTest {

    private static final String ROOT = "fr_username=admin&fr_password=admin";

    @BeforeClass
    public static void startServer() throws Exception {
        ServerTestSupport.start();
    }

    @Test
    public void rootListsTheTemplatesUnderReportlets() throws Exception {
        ServerTestSupport.Answer answer = ServerTestSupport.get("op=fr_utils&cmd=utils_reportlets&" + ROOT);
        assertEquals(200, answer.status);
        assertTrue(answer.body, answer.body.contains("text:'GettingStarted.cpt'"));
    }

    @Test
    public void guestIsRefusedTheRootServices() throws Exception {
        assertEquals(403, ServerTestSupport.get("op=fr_utils&cmd=utils_reportlets").status);
        assertEquals(403, ServerTestSupport.get("op=fr_utils&cmd=utils_reportlets&fr_username=admin&fr_password=wrong").status);
        assertEquals(403, ServerTestSupport.get("op=ecp&cmd=ecp_test&fr_username=guest&fr_password=x").status);
    }

    @Test
    public void jsErrorGoesIntoTheServerLog() throws Exception {
        final List<String> logged = new ArrayList<String>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        // The handler is attached to the "com.fr" logger so it also receives records of its child
        // loggers. It is removed in finally so a failed request does not leave it attached for
        // later tests.
        Logger.getLogger("com.fr").addHandler(handler);
        try {
            assertEquals(200, ServerTestSupport.get("op=js_log&cmd=log_js_error&message=panelBroken&trace=at+page.js").status);
        } finally {
            Logger.getLogger("com.fr").removeHandler(handler);
        }
        assertTrue(logged.toString(), logged.toString().contains("panelBroken") && logged.toString().contains("at page.js"));
    }

    @Test
    public void exportWritesEachFormatOfTheReport() throws Exception {
        // The query ends in "format=", so each export only appends its format and any extra
        // parameters.
        String export = "op=export&sessionID=" + PageViewTest.open(PageViewTest.PAGING) + "&format=";
        XSSFSheet sheet = new XSSFWorkbook(new ByteArrayInputStream(ServerTestSupport.get(export + "excel").bytes)).getSheetAt(0);
        // Row index 12 is the last of the 12 data rows under the header (ID 12); cell 1 is Region
        // and cell 2 is Amount.
        assertEquals("South", sheet.getRow(12).getCell(1).getStringCellValue());
        assertEquals(88.5, sheet.getRow(12).getCell(2).getNumericCellValue(), 0);
        HSSFSheet xls = new HSSFWorkbook(new ByteArrayInputStream(ServerTestSupport.get(export + "excel&isExcel2003=true").bytes)).getSheetAt(0);
        assertEquals("South 88.5", xls.getRow(12).getCell(1).getStringCellValue() + " " + xls.getRow(12).getCell(2).getNumericCellValue());
        // the two pages of the report
        PdfReader pdf = new PdfReader(ServerTestSupport.get(export + "pdf").bytes);
        assertEquals(2, pdf.getNumberOfPages());
        String second = new PdfTextExtractor(pdf).getTextFromPage(2);
        assertTrue(second, second.startsWith("7 West 80.00") && second.endsWith("12 South 88.50"));
        String word = ServerTestSupport.get(export + "word").body;
        // Three parts around \pngblip mean two embedded pictures, one for each page.
        assertTrue(word.startsWith("{\\rtf1") && word.split("\\\\pngblip").length == 3);
        // the pages one below the other, 4 x 2 inches each
        byte[] png = ServerTestSupport.get(export + "image").bytes;
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        // A 4 x 2 inch page is 384 x 192 pixels at 96 pixels per inch, so two pages stacked give
        // 384 x 384.
        assertEquals(384, image.getWidth());
        assertEquals(384, image.getHeight());
        String csv = ServerTestSupport.get(export + "csv").body;
        // The CSV starts with a byte order mark, ends lines with CRLF and writes amounts with two
        // decimals.
        assertTrue(csv, csv.startsWith("\uFEFFID,Region,Amount\r\n1,East,120.00\r\n") && csv.endsWith("\n12,South,88.50\r\n"));
        String text = ServerTestSupport.get(export + "text").body;
        assertTrue(text, text.startsWith("ID\tRegion\tAmount\r\n") && text.endsWith("\n12\tSouth\t88.50\r\n"));
    }

    @Test
    public void parameterDialogShowsAndChangesTheParametersOfTheSession() throws Exception {
        String sessionID = PageViewTest.open("reportlet=com.fr.web.BookReportlet&book=/com/fr/web/region.cpt&region=North");
        String dialog = ServerTestSupport.get("op=fr_dialog&cmd=parameter_dialog&sessionID=" + sessionID).body;
        assertTrue(dialog, dialog.contains("<input name='region' value='North'/>") && dialog.contains("cmd=parameters_d&sessionID=" + sessionID));
        ServerTestSupport.request("op=fr_dialog&cmd=parameters_d", ("sessionID=" + sessionID + "&region=South").getBytes("UTF-8"));
        String page = PageViewTest.page(sessionID, 1);
        assertTrue(page, page.contains(">Sales of South<") && page.contains(">88.50<") && !page.contains("North"));
    }

    @Test
    public void demoPageIsAnswered() throws Exception {
        ServerTestSupport.Answer answer = ServerTestSupport.get("op=wd");
        assertEquals(200, answer.status);
        assertTrue(answer.body, answer.body.contains("<title>JavaScript demo</title>") && answer.body.contains("name=\"reportlet\""));
    }

    @Test
    public void unknownOpOrCommandGetsTheErrorPage() throws Exception {
        ServerTestSupport.Answer answer = ServerTestSupport.get("op=no_such_op");
        assertTrue(answer.body, answer.body.contains("no_such_op"));
        // The error page names the unknown op but shows no exception text.
        assertFalse(answer.body, answer.body.contains("Exception"));
        answer = ServerTestSupport.get("op=fr_dialog&cmd=no_such_cmd&sessionID=1");
        assertTrue(answer.body, answer.body.contains("no_such_cmd"));
    }
}
