package com.fr.web;

import com.fr.json.JSONObject;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.action.ExcelSubmitService;
import com.fr.stable.web.RequestCMDReceiver;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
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

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    @Test
    public void svgExportPaintsThePagesOneBelowTheOther() throws Exception {
        String sessionID = PageViewTest.open("reportlet=com.fr.web.BookReportlet&book=/com/fr/web/paging.cpt");
        HttpURLConnection conn = connect("op=export&format=svg&sessionID=" + sessionID);
        assertEquals("image/svg+xml", conn.getContentType());
        String svg = new String(read(conn.getInputStream()), "UTF-8");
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
        Sheet sheet = new XSSFWorkbook(new ByteArrayInputStream(read(zip))).getSheetAt(0);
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

        HttpSession session = session();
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
        final Map<String, String> values = new HashMap<String, String>();
        values.put("cmd", cmd);
        for (int i = 0; i < parameters.length; i += 2) {
            values.put(parameters[i], parameters[i + 1]);
        }
        Field field = ExcelSubmitService.class.getDeclaredField("noSessionCMDs");
        field.setAccessible(true);
        RequestCMDReceiver[] receivers = (RequestCMDReceiver[]) field.get(new ExcelSubmitService());
        final HttpSession httpSession = session;
        HttpServletRequest req = (HttpServletRequest) proxy(HttpServletRequest.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if ("getParameter".equals(method.getName())) {
                    return values.get(args[0]);
                }
                return "getSession".equals(method.getName()) ? httpSession : zero(method.getReturnType());
            }
        });
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final ServletOutputStream out = new ServletOutputStream() {
            public void write(int b) {
                bytes.write(b);
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
            }
        };
        HttpServletResponse res = (HttpServletResponse) proxy(HttpServletResponse.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if ("getOutputStream".equals(method.getName())) {
                    return out;
                }
                return "getWriter".equals(method.getName()) ? new PrintWriter(out) : zero(method.getReturnType());
            }
        });
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, receivers);
        return bytes.toString("UTF-8");
    }

    private static HttpSession session() {
        final Map<Object, Object> attributes = new HashMap<Object, Object>();
        return (HttpSession) proxy(HttpSession.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if ("setAttribute".equals(method.getName())) {
                    attributes.put(args[0], args[1]);
                }
                return "getAttribute".equals(method.getName()) ? attributes.get(args[0]) : zero(method.getReturnType());
            }
        });
    }

    private static Object proxy(Class type, InvocationHandler handler) {
        return Proxy.newProxyInstance(ExportTest.class.getClassLoader(), new Class[]{type}, handler);
    }

    private static Object zero(Class type) {
        if (type == boolean.class) {
            return Boolean.FALSE;
        }
        return type == int.class ? (Object) Integer.valueOf(0) : type == long.class ? (Object) Long.valueOf(0) : null;
    }
}
