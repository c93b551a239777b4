package com.fr.web;

import com.fr.general.Inter;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.action.UserContext;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Field;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Viewing a report in the browser: the page that opens a report session (loading.tpl) and the
 * page content of the session (op fr_page). The licence refuses every template given as
 * reportlet=a.cpt, so the sessions are opened behind that check, by a reportlet class that reads
 * the template with TemplateWorkBookIO (BookReportlet).
 */
public class PageViewTest {

    /**
     * Shared by the paging, page-setup and no-paging tests.
     */
    static final String PAGING = "reportlet=com.fr.web.BookReportlet&book=/com/fr/web/paging.cpt";

    @BeforeClass
    public static void startServer() throws Exception {
        ServerTestSupport.start();
    }

    /**
     * Opens the report of the query; gives the sessionID the loading page names.
     */
    static String open(String query) throws Exception {
        // The query goes through the server's loading page, so this works only when the page
        // writes FR_PAGE.sessionID.
        return sessionID(ServerTestSupport.get(query).body);
    }

    /**
     * The sessionID the loading page names.
     */
    static String sessionID(String loadingPage) {
        // Only the first match counts, and the id must be all digits. The failure message shows
        // the whole page.
        Matcher m = Pattern.compile("FR_PAGE.sessionID = '(\\d+)'").matcher(loadingPage);
        assertTrue(loadingPage, m.find());
        return m.group(1);
    }

    static String page(String sessionID, int pn) throws Exception {
        // pn is 1-based. Past the last page the answer is the last page, and pn=0 gives an empty
        // body.
        return ServerTestSupport.get("op=fr_page&cmd=page_content&sessionID=" + sessionID + "&pn=" + pn).body;
    }

    @Test
    public void templateOverHttpGetsTheLicenceErrorPage() throws Exception {
        // without a sessionID the weblet goes before the op: fr_utils would answer 403
        ServerTestSupport.Answer answer = ServerTestSupport.get("reportlet=GettingStarted.cpt&op=fr_utils");
        assertTrue(answer.body, answer.body.contains(Inter.getLocText("EX-Reportlets_Count_Overflow"))
                && answer.body.contains("fr-core-error") && !answer.body.contains("FR_PAGE"));
        // a reportlet class the server does not hold
        answer = ServerTestSupport.get("reportlet=com.fr.web.NoSuchReportlet");
        // A class name the server cannot load and a class that loads but is not a Reportlet get
        // different messages.
        assertTrue(answer.body, answer.body.contains("fr-core-error") && answer.body.contains("Reportlet com.fr.web.NoSuchReportlet not found."));
        answer = ServerTestSupport.get("reportlet=java.lang.String");
        assertTrue(answer.body, answer.body.contains("java.lang.String is not a Reportlet."));
    }

    @Test
    public void openWritesTheLoadingPageOfANewSession() throws Exception {
        ServerTestSupport.Answer answer = ServerTestSupport.get("reportlet=com.fr.web.BookReportlet&book=GettingStarted.cpt");
        assertEquals(200, answer.status);
        assertTrue(answer.body, answer.body.contains("data-rtype=\"page\"") && answer.body.contains("cmd=page_content"));
        Matcher m = Pattern.compile("FR_PAGE.sessionID = '(\\d+)'").matcher(answer.body);
        assertTrue(answer.body, m.find());
        assertNotNull(SessionDealWith.getSessionIDInfor(m.group(1)));
        // a parameter of the request goes into the session
        String sessionID = open("reportlet=com.fr.web.BookReportlet&book=GettingStarted.cpt&region=West");
        assertEquals("West", SessionDealWith.getSessionIDInfor(sessionID).getParameterValue("region"));
        // the title the request gives is page text
        String body = ServerTestSupport.get("reportlet=com.fr.web.BookReportlet&book=GettingStarted.cpt&reportletTitle="
                + URLEncoder.encode("<b>Sales</b>", "UTF-8")).body;
        // The title from the request is HTML-escaped, so the markup appears as text.
        assertTrue(body, body.contains("<title>&lt;b&gt;Sales&lt;/b&gt;</title>"));
    }

    @Test
    public void pageContentShowsTheExecutedCells() throws Exception {
        String sessionID = open("reportlet=com.fr.web.BookReportlet&book=GettingStarted.cpt");
        String html = page(sessionID, 1);
        assertTrue(html, html.contains("pageContentDIV") && html.contains(">Getting started<"));
        // B2 holds =2+3
        assertTrue(html, html.contains("id=\"B2-0-0\"") && html.contains(">5<"));
        // no licence is registered: the page says so
        assertTrue(html, html.contains("This report server is not registered."));
    }

    @Test
    public void sampleSheetsShowFormulaResultsPresentsAndHighlights() throws Exception {
        String html = page(open("reportlet=com.fr.web.BookReportlet&book=Formulas.cpt"), 1);
        String[] results = {"REPORT", "3.7", "2024", "3,700.00", "1,2,3", "1.75", "Sales,SalesByRegion"};
        for (String result : results) {
            // Each result must be the whole content of one cell div, with this exact style.
            assertTrue(result + ": " + html, html.contains("<div heavytd=\"light\" style=\"max-height:18px;\">" + result + "</div>"));
        }
        html = page(open("reportlet=com.fr.web.BookReportlet&book=PresentHighlight.cpt"), 1);
        // the barcode and currency line presents are painted; an amount over 300 makes its row 40px high
        assertTrue(html, html.contains("<td id=\"B2-0-0\"") && html.contains("<img src=\"data:image/png;base64,"));
        assertTrue(html, html.contains("<tr tridx=\"1\" style=\"height:19px;\">") && html.contains("<tr tridx=\"2\" style=\"height:40px;\">"));
        assertTrue(html, html.contains(">Sales of 2024<"));
    }

    @Test
    public void cellsAreWrittenAsTheirAttributesSay() throws Exception {
        // Inline styles are removed so the asserts match on structure only.
        String html = page(open("reportlet=com.fr.web.BookReportlet&book=/com/fr/web/cells.cpt"), 1).replaceAll(" style=\"[^\"]*\"", "");
        // frozen at A2: row 1 in the north part, the rest in the center
        assertTrue(html, html.contains("<div class=\"frozen-north\"><table") && html.contains("<td colSpan=\"2\" id=\"A1-0-0\""));
        assertTrue(html, html.indexOf("Merged title") < html.indexOf("<div class=\"frozen-center\">"));
        // text is escaped unless shown as HTML; the tooltip is the title
        assertTrue(html, html.contains("<td id=\"A2-0-0\" title=\"a tip\"><div heavytd=\"light\" showAsHtml=\"true\"><b>bold</b> & <i>more</i></div>"));
        assertTrue(html, html.contains("<td rowSpan=\"2\" id=\"B2-0-0\"><div heavytd=\"light\">a &lt; b &amp; c</div>"));
        // WEBIMAGE shows the picture at its address
        assertTrue(html, html.contains("<td id=\"A4-0-0\"><div heavytd=\"light\"><img src=\"images/logo.png\"></div>"));
    }

    @Test
    public void pageAndViewServletsServeBesideReportServer() throws Exception {
        String sessionID = open("reportlet=com.fr.web.BookReportlet&book=GettingStarted.cpt");
        String base = ServerTestSupport.start();
        for (String servlet : new String[]{"/PageServer", "/ViewServer"}) {
            // The base address must contain "/ReportServer" for this replacement to give the other
            // servlets.
            URL url = new URL(base.replace("/ReportServer", servlet) + "?op=fr_page&cmd=page_content&pn=1&sessionID=" + sessionID);
            InputStream in = url.openStream();
            // The "\\A" delimiter makes the whole stream a single token. An empty body would make
            // next() throw.
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            assertTrue(servlet + ": " + html, html.contains(">Getting started<"));
        }
    }

    @Test
    public void pagesBreakAsThePaperSays() throws Exception {
        // 2 inches of paper less 0.25 inch margins: 7 rows of 19px a page
        String sessionID = open(PAGING);
        // At 96px an inch, 2 inches less two 0.25 inch margins is 1.5 inches, or 144px. 7 rows
        // take 7 × 19 = 133px, and an eighth would need 152px.
        String first = page(sessionID, 1);
        assertTrue(first, first.contains("reportTotalPage=2") && first.contains(">ID<") && first.contains(">340.50<"));
        assertTrue(first, first.contains(">230.25<") && !first.contains(">80.00<"));
        // the style of the header cells
        assertTrue(first, first.contains("<td id=\"A1-0-0\" fsel=\"true\" style=\"font-family:Arial;font-size:12pt;font-weight:bold;color:#FF0000;")
                && first.contains("background-color:#ffff00;border-top:1px solid #000000;"));
        String second = page(sessionID, 2);
        assertTrue(second, second.contains("currentPageIndex=2") && second.contains(">80.00<") && second.contains(">South<"));
        assertFalse(second, second.contains(">ID<") || second.contains(">340.50<"));
        // past the last page: the last page; no page 0
        assertEquals(second, page(sessionID, 3));
        assertEquals("", page(sessionID, 0));
    }

    @Test
    public void pagesGoDownThenOverAndRepeatTheHeaderRow() throws Exception {
        // 2 inches square: 2 of the 3 columns a page; row 1 repeats on each page
        String sessionID = open("reportlet=com.fr.web.BookReportlet&book=/com/fr/web/narrow.cpt");
        // Pages run down the rows first and then across. Pages 3 and 4 hold the third column.
        String[] pages = {page(sessionID, 1), page(sessionID, 2), page(sessionID, 3), page(sessionID, 4)};
        assertTrue(pages[0], pages[0].contains("reportTotalPage=4") && pages[0].contains(">Region<") && pages[0].contains(">6<"));
        assertFalse(pages[0], pages[0].contains(">Amount<") || pages[0].contains(">7<"));
        assertTrue(pages[1], pages[1].contains(">ID<") && pages[1].contains(">7<") && pages[1].contains(">12<") && !pages[1].contains(">6<"));
        assertTrue(pages[2], pages[2].contains(">Amount<") && pages[2].contains(">120.00<") && !pages[2].contains(">East<"));
        assertTrue(pages[3], pages[3].contains(">Amount<") && pages[3].contains(">88.50<") && !pages[3].contains(">120.00<"));
    }

    @Test
    public void noPageBySizeGivesOnePage() throws Exception {
        // With __bypagesize__=false all rows fall on a single page despite the small paper.
        String sessionID = open(PAGING + "&__bypagesize__=false");
        String html = page(sessionID, 1);
        assertTrue(html, html.contains("reportTotalPage=1") && html.contains(">ID<") && html.contains(">88.50<"));
    }

    @Test
    public void multiTemplateShowsTheTemplatesOneAfterAnother() throws Exception {
        // each template runs with its own region (SalesByRegion of the demo database)
        String sessionID = open("reportlets=" + URLEncoder.encode("[{reportlet:'com.fr.web.BookReportlet',region:'North'},"
                + "{reportlet:'com.fr.web.BookReportlet',region:'South'}]", "UTF-8") + "&book=/com/fr/web/region.cpt");
        String first = page(sessionID, 1);
        assertTrue(first, first.contains(">Sales of North<") && first.contains(">198.75<") && !first.contains("South"));
        String second = page(sessionID, 2);
        assertTrue(second, second.contains(">Sales of South<") && second.contains(">88.50<") && !second.contains("North"));
    }

    @Test
    public void multiTemplateRules() throws Exception {
        // the bracket form; the template the licence refuses is left out
        String sessionID = open("reportlets=" + URLEncoder.encode("({reportlet:com.fr.web.BookReportlet,region:East},"
                + "{reportlet:GettingStarted.cpt})", "UTF-8") + "&book=/com/fr/web/region.cpt");
        // Only one template is read, so page 2, being past the end, repeats page 1.
        assertEquals(page(sessionID, 1), page(sessionID, 2));
        assertTrue(page(sessionID, 1).contains(">Sales of East<"));
        // none read: the error page
        String body = ServerTestSupport.get("reportlets=" + URLEncoder.encode("[{reportlet:'GettingStarted.cpt'}]", "UTF-8")).body;
        assertTrue(body, body.contains("fr-core-error") && body.contains("No template of reportlets could be read"));
    }

    @Test
    public void pageSetupChangesThePaperOfThePrintPreview() throws Exception {
        String sessionID = open(PAGING);
        String action = "op=fr_page_action&sessionID=" + sessionID + "&cmd=";
        assertTrue(ServerTestSupport.get(action + "read_pp_content&pn=1").body.contains("reportTotalPage=2"));
        String dialog = ServerTestSupport.get(action + "page_setup_dialog&reportIndex=0").body;
        assertTrue(dialog, dialog.contains("cmd=change_page_setup") && dialog.contains("name=\"sessionID\" value=\"" + sessionID + "\""));
        // the form of the dialog, sent as the browser sends it
        String form = "sessionID=" + sessionID + "&reportIndex=0&portrait=true&predefined=true&paperSize=A4"
                + "&margin_top=1&margin_left=0.75&margin_bottom=1&margin_right=0.75";
        // The form is posted, as the dialog sends it, with margins in inches.
        assertEquals(200, ServerTestSupport.request("op=fr_page_action&cmd=change_page_setup", form.getBytes("UTF-8")).status);
        String preview = ServerTestSupport.get(action + "read_pp_content&pn=1").body;
        // A4 is 8.27 × 11.69 inches, which at 96px an inch is 794 × 1123px. The taller paper
        // brings all rows onto one page.
        assertTrue(preview, preview.contains("reportTotalPage=1") && preview.contains("width:794px;height:1123px;") && preview.contains(">88.50<"));
        String server = ServerTestSupport.get(action + "read_print_server_dialog&pn=2").body;
        assertTrue(server, server.contains("<select name='serverPrinter'") && server.contains("name=\"pageIndex\" value=\"2\""));
    }

    @Test
    public void timedOutSessionGetsTheTimeOutMessage() throws Exception {
        String sessionID = open("reportlet=com.fr.web.BookReportlet&book=GettingStarted.cpt");
        assertEquals("3", ServerTestSupport.get("op=fr_page&cmd=sheet_position&sessionID=" + sessionID).body.trim());
        Field used = SessionIDInfor.class.getDeclaredField("lastAccessTime");
        used.setAccessible(true);
        // Moving the last access back by DEFAULT_TIME_OUT makes the session count as timed out.
        // The field is set through reflection.
        used.setLong(SessionDealWith.getSessionIDInfor(sessionID), System.currentTimeMillis() - SessionIDInfor.DEFAULT_TIME_OUT);
        // The sessionID is written between HTML-escaped quotes.
        String timeOut = "SessionID: &quot;" + sessionID + "&quot; time out.";
        assertTrue(page(sessionID, 1).contains(timeOut));
        assertTrue(ServerTestSupport.get("op=fr_page&cmd=sheet_position&sessionID=" + sessionID).body.contains(timeOut));
    }

    @Test
    public void heartBeatAnswersTheDesignersAndLocks() throws Exception {
        UserContext.UserInfo users = UserContext.getUserInfo();
        users.bindUser("designer", "d1");
        // The lock is set with a leading slash but answered without one, as the expected key in
        // the answer shows.
        users.setLockedUser("/reportlets/a.cpt", "designer");
        // the lock of a user who is not signed in is dropped
        users.setLockedUser("reportlets/b.cpt", "gone");
        try {
            String body = ServerTestSupport.get("op=fr_page&cmd=heart_beat&id=d1").body;
            assertTrue(body, body.matches(".*\"users\":\\[[^\\]]*\"designer\".*") && !body.contains("gone") && body.contains("\"locks\":{\"reportlets/a.cpt\":\"designer\"}"));
        } finally {
            // Cleared under the key without the slash, the form the answer shows it is kept under.
            users.setLockedUser("reportlets/a.cpt", null);
        }
    }
}
