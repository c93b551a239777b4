package com.fr.web;

import com.fr.general.Inter;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Field;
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

    private static final String PAGING = "reportlet=com.fr.web.BookReportlet&book=/com/fr/web/paging.cpt";

    @BeforeClass
    public static void startServer() throws Exception {
        ServerTestSupport.start();
    }

    /**
     * Opens the report of the query; gives the sessionID the loading page names.
     */
    static String open(String query) throws Exception {
        ServerTestSupport.Answer answer = ServerTestSupport.get(query);
        Matcher m = Pattern.compile("FR_PAGE.sessionID = '(\\d+)'").matcher(answer.body);
        assertTrue(answer.body, m.find());
        return m.group(1);
    }

    static String page(String sessionID, int pn) throws Exception {
        return ServerTestSupport.get("op=fr_page&cmd=page_content&sessionID=" + sessionID + "&pn=" + pn).body;
    }

    @Test
    public void templateOverHttpGetsTheLicenceErrorPage() throws Exception {
        String overflow = Inter.getLocText("EX-Reportlets_Count_Overflow");
        ServerTestSupport.Answer answer = ServerTestSupport.get("reportlet=GettingStarted.cpt");
        assertTrue(answer.body, answer.body.contains(overflow) && answer.body.contains("fr-core-error"));
        answer = ServerTestSupport.get("reportlet=GettingStarted.cpt&region=East");
        assertTrue(answer.body, answer.body.contains(overflow));
        answer = ServerTestSupport.get("reportlet=NoSuchTemplate.cpt");
        assertTrue(answer.body, answer.body.contains(overflow));
        assertFalse(answer.body, answer.body.contains("FR_PAGE"));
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
    }

    @Test
    public void pageContentShowsTheExecutedCells() throws Exception {
        String sessionID = open("reportlet=com.fr.web.BookReportlet&book=GettingStarted.cpt");
        String html = page(sessionID, 1);
        assertTrue(html, html.contains("pageContentDIV") && html.contains(">Getting started<"));
        // B2 holds =2+3
        assertTrue(html, html.contains("id=\"B2-0-0\"") && html.contains(">5<"));
    }

    @Test
    public void pagesBreakAsThePaperSays() throws Exception {
        // 2 inches of paper less 0.25 inch margins: 7 rows of 19px a page
        String sessionID = open(PAGING);
        String first = page(sessionID, 1);
        assertTrue(first, first.contains("reportTotalPage=2") && first.contains(">ID<") && first.contains(">340.50<"));
        assertTrue(first, first.contains(">230.25<") && !first.contains(">80.00<"));
        String second = page(sessionID, 2);
        assertTrue(second, second.contains("currentPageIndex=2") && second.contains(">80.00<") && second.contains(">South<"));
        assertFalse(second, second.contains(">ID<") || second.contains(">340.50<"));
        // past the last page: the last page; no page 0
        assertEquals(second, page(sessionID, 3));
        assertEquals("", page(sessionID, 0));
    }

    @Test
    public void noPageBySizeGivesOnePage() throws Exception {
        String sessionID = open(PAGING + "&__bypagesize__=false");
        String html = page(sessionID, 1);
        assertTrue(html, html.contains("reportTotalPage=1") && html.contains(">ID<") && html.contains(">88.50<"));
    }

    @Test
    public void timedOutSessionGetsTheTimeOutMessage() throws Exception {
        String sessionID = open("reportlet=com.fr.web.BookReportlet&book=GettingStarted.cpt");
        assertEquals("3", ServerTestSupport.get("op=fr_page&cmd=sheet_position&sessionID=" + sessionID).body.trim());
        Field used = SessionIDInfor.class.getDeclaredField("lastAccessTime");
        used.setAccessible(true);
        used.setLong(SessionDealWith.getSessionIDInfor(sessionID), System.currentTimeMillis() - SessionIDInfor.DEFAULT_TIME_OUT);
        String timeOut = "SessionID: &quot;" + sessionID + "&quot; time out.";
        assertTrue(page(sessionID, 1).contains(timeOut));
        assertTrue(ServerTestSupport.get("op=fr_page&cmd=sheet_position&sessionID=" + sessionID).body.contains(timeOut));
    }

    @Test
    public void heartBeatAnswersTheDesignersAndLocks() throws Exception {
        String body = ServerTestSupport.get("op=fr_page&cmd=heart_beat&id=none").body;
        assertTrue(body, body.contains("\"users\":[") && body.contains("\"locks\":{"));
    }
}
