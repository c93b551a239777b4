package com.fr.web;

import com.fr.base.FRContext;
import com.fr.data.NetworkHelper;
import com.fr.print.PrintAppletExample;
import com.fr.print.stub.FilePrinter;
import com.fr.stable.fun.Service;
import com.fr.stable.unit.MM;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.action.FlashPrintAction2;
import com.fr.web.core.action.FrAppletAction;
import com.fr.web.core.action.PdfPrintService;
import com.lowagie.text.pdf.PdfReader;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Printing. The print services (fr_applet, flash_print, fr_pdfprint) refuse every request without
 * the PrintExport licence; behind that check their commands are run by each service's own
 * dispatch (BehindTheCheck). The printer is the stand-in FilePrinter, which keeps each job's pages
 * as image files under target/file-printer.
 */
public class PrintTest {

    private static final String NARROW = "reportlet=com.fr.web.BookReportlet&book=/com/fr/web/narrow.cpt";
    private static String behind;

    @BeforeClass
    public static void start() throws Exception {
        ServerTestSupport.start();
        System.setProperty("fr.printer.dir", new File("target/file-printer").getAbsolutePath());
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new BehindTheCheck()), "/ReportServer");
        server.setHandler(context);
        server.start();
        behind = "http://127.0.0.1:" + connector.getLocalPort() + "/ReportServer?";
    }

    /**
     * Runs the commands of the print services as each service dispatches them, without its
     * licence check.
     */
    public static class BehindTheCheck extends HttpServlet {
        private final Service[] services = {new FrAppletAction(), new FlashPrintAction2(), new PdfPrintService()};

        protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
            try {
                for (Service service : services) {
                    for (Field commands : service.getClass().getDeclaredFields()) {
                        if (commands.getType().isArray() && service.actionOP().equals(req.getParameter("op"))) {
                            commands.setAccessible(true);
                            WebActionsDispatcher.dealForActionDefaultCmd(req, res, NetworkHelper.getHTTPRequestSessionIDParameter(req),
                                    (RequestCMDReceiver[]) commands.get(service), "fs_print");
                        }
                    }
                }
            } catch (Exception e) {
                throw new ServletException(e);
            }
        }
    }

    private static byte[] bytes(String query) throws IOException {
        InputStream in = new URL(behind + query).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static String text(String query) throws IOException {
        return new String(bytes(query), "UTF-8");
    }

    /**
     * The pages of each job that the file printer got since the jobs counted before.
     */
    private static int[] printedSince(int jobsBefore) {
        String[] jobs = FilePrinter.folder().list();
        int[] pages = new int[jobs == null ? 0 : jobs.length - jobsBefore];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new File(FilePrinter.folder(), "job" + (jobsBefore + i + 1)).list().length;
        }
        return pages;
    }

    private static int jobs() {
        String[] jobs = FilePrinter.folder().list();
        return jobs == null ? 0 : jobs.length;
    }

    @Test
    public void printServicesAreRefusedWithoutTheLicence() throws Exception {
        for (String op : new String[]{"fr_applet&cmd=print", "flash_print", "fr_pdfprint&cmd=pdf_print"}) {
            String body = ServerTestSupport.get("op=" + op).body;
            assertTrue(body, body.contains("The current licence does not support the function: PrintExport"));
        }
    }

    @Test
    public void appletCommandsAnswerThePagesOfTheSession() throws Exception {
        String sessionID = PageViewTest.open(NARROW);
        String applet = "op=fr_applet&sessionID=" + sessionID + "&cmd=";
        String pages = text(applet + "print");
        assertEquals(pages, 4, pages.split("<Page ").length - 1);
        // one page; an index past the last page counts on from the first
        String page = text(applet + "printIndexPage&pageIndex=5");
        assertTrue(page, page.startsWith("<?xml") && page.contains("<Page readReportSettings=\"true\">") && page.contains("<Image>"));
        assertEquals("true", text(applet + "is_singleSheet"));
        assertEquals("false", text(applet + "printover&printvalue=false"));
        assertEquals("true", text(applet + "printover&printvalue=true"));
    }

    @Test
    public void appletExamplePrintsThePagesToTheFilePrinter() throws Exception {
        Assume.assumeFalse("the applet needs a display", GraphicsEnvironment.isHeadless());
        String sessionID = PageViewTest.open(NARROW);
        String url = "url=" + behind + "op=fr_applet&cmd=print&sessionID=" + sessionID;
        int before = jobs();
        // all pages; pages 2 to 3; page 4 twice
        String[] indexes = {"index=", "index=2-3", "copies=2&index=4"};
        for (String index : indexes) {
            List<String> args = new ArrayList<String>(Arrays.asList(url, "printerName=" + FilePrinter.NAME));
            args.addAll(Arrays.asList(index.split("&")));
            PrintAppletExample.main(args.toArray(new String[args.size()]));
        }
        assertArrayEquals(new int[]{4, 2, 2}, printedSince(before));
    }

    @Test
    public void flashPrintAnswersSwfPngAndPageInfo() throws Exception {
        // a title of its own: no offsets that other tests set for the report
        String sessionID = PageViewTest.open(NARROW + "&reportletTitle=flash" + System.nanoTime());
        String flash = "op=flash_print&sessionID=" + sessionID;
        // a compressed SWF file
        assertEquals("CWS", new String(bytes(flash + "&pn=1"), 0, 3, "ISO-8859-1"));
        assertEquals("\u0089PNG", new String(bytes(flash + "&cmd=fs_png&pn=2"), 0, 4, "ISO-8859-1"));
        // 4 pages, the first report's from page 0 on paper of 144 x 144 points; no offsets
        assertEquals("4;0:144,144?0.0;0.0", text(flash + "&cmd=get_fp_pageinfo"));
        // the flash player installer: none, until the server holds it
        File installer = new File(FRContext.getCurrentEnv().getWebReportPath(), "flash/install_flash_player.exe");
        installer.delete();
        assertEquals("", text(flash + "&cmd=get_fp_installpath"));
        installer.getParentFile().mkdirs();
        installer.createNewFile();
        assertEquals(behind.replace("/ReportServer?", "/flash/install_flash_player.exe"), text(flash + "&cmd=get_fp_installpath"));
        assertTrue(text(flash + "&cmd=get_template_list").contains("GroupedSales.cpt"));
    }

    @Test
    public void pdfPrintMakesThePdfOfThePages() throws Exception {
        String sessionID = PageViewTest.open(NARROW);
        String pdf = "op=fr_pdfprint&sessionID=" + sessionID + "&cmd=";
        assertEquals("none", text(pdf + "pdf_status"));
        assertEquals("ok", text(pdf + "pdf_print"));
        assertEquals("ok", text(pdf + "pt_check"));
        assertEquals("ready", text(pdf + "pdf_status"));
        PdfReader file = new PdfReader(bytes(pdf + "pdf_export"));
        assertEquals(4, file.getNumberOfPages());
        assertTrue(file.getJavaScript().contains("this.print("));
        assertEquals("none", text(pdf + "pdf_status"));
    }

    @Test
    public void swfExportAnswersTheSwfOfThePages() throws Exception {
        String sessionID = PageViewTest.open(NARROW);
        assertTrue(ServerTestSupport.get("op=export&format=swf&sessionID=" + sessionID).body.startsWith("CWS"));
    }

    @Test
    public void serverPrintDialogsPrintTheChosenPagesOnTheServerPrinter() throws Exception {
        String sessionID = PageViewTest.open(NARROW + "&reportletTitle=" + URLEncoder.encode("<b>Narrow</b>", "UTF-8"));
        String dialog = "&sessionID=" + sessionID + "&cmd=";
        String preview = ServerTestSupport.get("op=fr_dialog" + dialog + "server_page_preview_dialog").body;
        assertTrue(preview, preview.contains("?op=fr_page_action&cmd=read_print_server_dialog&sessionID=" + sessionID));
        String printers = ServerTestSupport.get("op=fr_page_action" + dialog + "read_print_server_dialog&pn=2").body;
        assertTrue(printers, printers.contains("<option value='File Printer'") && printers.contains("name=\"sessionID\" value=\"" + sessionID + "\""));
        // the title the request gave is page text
        for (String cmd : new String[]{"print_dialog", "page_preview_dialog"}) {
            String body = ServerTestSupport.get("op=fr_dialog" + dialog + cmd).body;
            assertTrue(body, body.contains("<title>&lt;b&gt;Narrow&lt;/b&gt;</title>") && body.contains(">4 pages<"));
        }
        // the form of the print dialog, as the browser posts it: all pages, the current page, the pages given
        int before = jobs();
        String form = "sessionID=" + sessionID + "&serverPrinter=File+Printer&pageIndex=2&range=";
        for (String range : new String[]{"all", "current", "specify&specify=4,2,4"}) {
            assertEquals("true", ServerTestSupport.request("op=fr_dialog&cmd=submit_print_server_dialog", (form + range).getBytes("UTF-8")).body);
        }
        assertArrayEquals(new int[]{4, 1, 2}, printedSince(before));
        assertTrue(ServerTestSupport.get("op=fr_page_action&cmd=acrobat_reader_dialog").body.contains("PDF reader"));
    }

    /**
     * The offsets that flash printing applies to the session, as get_fp_pageinfo tells them.
     */
    private static String offsets(String sessionID) throws Exception {
        String info = text("op=flash_print&cmd=get_fp_pageinfo&sessionID=" + sessionID);
        return info.substring(info.indexOf('?') + 1);
    }

    private static void submit(String sessionID, String offsets) throws Exception {
        assertEquals(200, ServerTestSupport.get("op=printer_offset&cmd=pt_submit&sessionID=" + sessionID + "&" + offsets).status);
    }

    /**
     * Opens the report from the address 127.0.0.2 (another client); gives the sessionID.
     */
    private static String openFromAnotherClient(String query) throws Exception {
        URL base = new URL(ServerTestSupport.start());
        Socket socket = new Socket(base.getHost(), base.getPort(), InetAddress.getByName("127.0.0.2"), 0);
        socket.getOutputStream().write(("GET " + base.getPath() + "?" + query + " HTTP/1.0\r\n\r\n").getBytes("UTF-8"));
        String answer = new Scanner(socket.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        socket.close();
        return PageViewTest.sessionID(answer);
    }

    @Test
    public void printOffsetsAreKeptPerClientAndReportAndApplied() throws Exception {
        String report = NARROW + "&reportletTitle=offsets" + System.nanoTime();
        String mine = PageViewTest.open(report);
        String other = openFromAnotherClient(report);
        // this report from this client
        submit(mine, "type=2&offset_x=3.5&offset_y=-1.25&copy_IP=newOffset");
        assertEquals("3.5;-1.25", offsets(mine));
        assertEquals("0.0;0.0", offsets(other));
        // a new setting saved: the last one counts
        submit(mine, "type=2&offset_x=3&offset_y=4&copy_IP=newOffset");
        assertEquals("3.0;4.0", offsets(mine));
        String answer = ServerTestSupport.get("op=printer_offset&cmd=pt_offset&sessionID=" + mine).body;
        assertTrue(answer, answer.startsWith("{\"offset_x\":3,\"offset_y\":4,\"from\":\"127.0.0.1\""));
        // flash printing moves the pages by them (millimetres)
        ReportSessionIDInfor session = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(mine);
        UNIT top = session.getPrintPreviewReportPage(1).getPaperSetting().getMargin().getTop();
        bytes("op=flash_print&cmd=fs_png&pn=1&sessionID=" + mine);
        assertEquals(top.add(new MM(4)), session.getPrintPreviewReportPage(1).getPaperSetting().getMargin().getTop());
        // the other client copies them
        submit(other, "type=2&offset_x=0&offset_y=0&copy_IP=127.0.0.1");
        assertEquals("3.0;4.0", offsets(other));
        // for all reports: the setting of this report goes
        submit(mine, "type=1&offset_x=5&offset_y=6&copy_IP=localOffset");
        assertEquals("5.0;6.0", offsets(mine));
        assertEquals("5.0;6.0", offsets(PageViewTest.open(NARROW + "&reportletTitle=another" + System.nanoTime())));
        // the setting that the other client copied is gone, and its key is not given to another
        assertEquals("0.0;0.0", offsets(other));
        // back to none for this report, over the setting for all
        submit(mine, "type=0&offset_x=5&offset_y=6&copy_IP=localOffset");
        assertEquals("0.0;0.0", offsets(mine));
        submit(mine, "type=1&offset_x=0&offset_y=0&copy_IP=localOffset");
    }
}
