package com.fr.web;

import com.fr.json.JSONObject;
import com.fr.web.core.action.ExcelSubmitService;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Export of a viewed session (op=export): SVG, the large-data zip and the error of a failed
 * export (cmd=export_error); and the Excel submit tasks (op=excel_submit), which the licence
 * refuses over HTTP, run behind that check through the service's own dispatch of its commands.
 */
public class ExportTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerTestSupport.start();
    }

    private static HttpURLConnection connect(String query) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(ServerTestSupport.start() + "?" + query).openConnection();
        conn.setInstanceFollowRedirects(false);
        return conn;
    }

    @Test
    public void svgExportPaintsThePagesOneBelowTheOther() throws Exception {
        String sessionID = PageViewTest.open("reportlet=com.fr.web.BookReportlet&book=/com/fr/web/paging.cpt");
        HttpURLConnection conn = connect("op=export&format=svg&sessionID=" + sessionID);
        assertEquals("image/svg+xml", conn.getContentType());
        String svg = new String(ServerTestSupport.read(conn.getInputStream()), "UTF-8");
        // two pages of 4 x 2 inches at 96 pixels an inch
        assertTrue(svg, svg.startsWith("<?xml") && svg.contains("width=\"384px\"") && svg.contains("height=\"384px\""));
        // the cells of both pages, as text
        assertTrue(svg, svg.contains(">Region</text>") && svg.contains(">340.50</text>") && svg.contains(">88.50</text>"));
    }

    @Test
    public void largeDataExportZipsAWorkbookOfTheRows() throws Exception {
        String sessionID = PageViewTest.open("reportlet=com.fr.web.BookReportlet&book=GroupedSales.cpt");
        HttpURLConnection conn = connect("op=export&format=excel&extype=ldpage&sessionID=" + sessionID);
        assertEquals("application/zip", conn.getContentType());
        ZipInputStream zip = new ZipInputStream(conn.getInputStream());
        ZipEntry entry = zip.getNextEntry();
        assertEquals("sheet1.xlsx", entry.getName());
        Sheet sheet = new XSSFWorkbook(new ByteArrayInputStream(ServerTestSupport.read(zip))).getSheetAt(0);
        assertNull(zip.getNextEntry());
        assertEquals(6, sheet.getLastRowNum());
        assertEquals("Region", sheet.getRow(0).getCell(0).getStringCellValue());
        assertEquals("East", sheet.getRow(1).getCell(0).getStringCellValue());
        assertEquals(340.5, sheet.getRow(2).getCell(2).getNumericCellValue(), 0);
        assertEquals("South", sheet.getRow(6).getCell(0).getStringCellValue());
        assertEquals(142.0, sheet.getRow(6).getCell(2).getNumericCellValue(), 0);
        // a region spans the rows of its products
        assertEquals("A2:A3", sheet.getMergedRegion(0).formatAsString());
    }

    @Test
    public void aFailedExportRedirectsToItsErrorWhichIsAnsweredOnce() throws Exception {
        // the poly sheet is refused while the export executes the book
        String sessionID = PageViewTest.open("reportlet=com.fr.web.BookReportlet&book=Poly.cpt");
        HttpURLConnection conn = connect("op=export&format=pdf&sessionID=" + sessionID);
        assertEquals(302, conn.getResponseCode());
        String location = conn.getHeaderField("Location");
        assertTrue(location, location.contains("?op=export&cmd=export_error&timestamp="));
        String query = location.substring(location.indexOf('?') + 1);
        String body = ServerTestSupport.get(query).body;
        assertTrue(body, body.contains("The current licence does not support the function: Poly."));
        body = ServerTestSupport.get(query).body;
        assertTrue(body, body.contains("Unknown error."));
    }

    @Test
    public void excelSubmitTasksAreRefusedByTheLicenceAndRunBehindIt() throws Exception {
        String body = ServerTestSupport.get("op=excel_submit&cmd=es_list").body;
        assertTrue(body, body.contains("The current licence does not support the function: MultiExcelImport."));

        HttpSession session = CommandDispatch.session();
        long id = new JSONObject(submit(session, "es_add", "task_name", "Sales", "report_path", "GroupedSales.cpt")).getInt("id");
        long lost = new JSONObject(submit(session, "es_add", "task_name", "Lost", "report_path", "Lost.cpt")).getInt("id");
        assertEquals("{\"error\":\"name is null!\"}", submit(session, "es_add", "report_path", "GroupedSales.cpt"));
        assertTrue(submit(session, "es_list").contains("\"name\":\"Sales\""));
        // renamed
        assertEquals("{\"success\":true}", submit(session, "es_edit", "id", String.valueOf(id), "taskname", "Sales 2023"));
        assertTrue(submit(session, "es_query", "task_name", "2023").contains("\"name\":\"Sales 2023\""));
        // a process is registered for a task whose report is there; its progress is asked by its id
        String processID = new JSONObject(submit(session, "es_preload", "id", String.valueOf(id))).getString("processid");
        assertEquals("{\"error\":\"No Report found!\"}", submit(session, "es_preload", "id", String.valueOf(lost)));
        assertEquals("{\"error\":\"No Task found!\"}", submit(session, "es_preload", "id", "999999"));
        assertTrue(submit(session, "es_get_process", "processid", processID).contains("\"success\":true"));
        assertEquals("{\"error\":\"Timeout!\"}", submit(session, "es_get_process", "processid", "0_0"));
        assertEquals("{\"error\":\"Timeout!\"}", submit(session, "es_submit", "processid", "0_0"));
        // it is verified only once the Excel file is read into it
        assertEquals("{\"error\":\"Process state is waiting, can not do verify!\"}", submit(session, "es_verify", "processid", processID));
        // the templates to choose from; the roles' tasks (no role filter: none)
        assertTrue(submit(session, "es_get_report").contains("\"path\":\"GroupedSales.cpt\""));
        assertEquals("[]", submit(session, "get_pl_roles"));
        // the role rule: nothing for a visitor not signed in; root holds every task
        assertEquals("", submit(session, "es_check_role"));
        String root = submit(session, "es_check_role", "fr_username", "admin", "fr_password", "admin");
        assertTrue(root, root.contains("\"isRoot\":true") && !root.contains("roleTask"));
        assertTrue(submit(session, "es_check_role").contains("\"isRoot\":true"));
        // deleted
        assertEquals("{\"success\":true}", submit(session, "es_del", "ids", "[" + id + "," + lost + "]"));
        assertEquals("{\"error\":\"Do delete task failed!\"}", submit(session, "es_del", "ids", "[" + id + "]"));
        assertFalse(submit(session, "es_list").matches("(?s).*\"id\":" + id + "[,}].*"));
    }

    /**
     * The answer of ExcelSubmitService's dispatch of the command, past the licence check.
     */
    private static String submit(HttpSession session, String cmd, String... parameters) throws Exception {
        StringBuilder query = new StringBuilder("cmd=").append(cmd);
        for (int i = 0; i < parameters.length; i += 2) {
            query.append('&').append(parameters[i]).append('=').append(parameters[i + 1]);
        }
        return CommandDispatch.run(new ExcelSubmitService(), query.toString(), session);
    }
}
