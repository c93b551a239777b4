package com.fr.web;

import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Collections;

import static org.junit.Assert.assertTrue;

/**
 * The log service (op fr_log): only the root manager signed in (op=ecp with fr_username and
 * fr_password; the http session cookie carries the sign-in) reaches its fg_* commands; the log
 * pages are the built-in templates under /com/fr/web/log, shown like any report over the log
 * records saved in the server's embedded database.
 */
public class LogServiceTest {

    /**
     * The default handler from before the class is put back afterwards, because each test installs
     * its own.
     */
    private static CookieHandler before;

    @BeforeClass
    public static void startServer() throws Exception {
        ServerTestSupport.start();
        before = CookieHandler.getDefault();
    }

    @AfterClass
    public static void forgetCookies() {
        CookieHandler.setDefault(before);
    }

    @Before
    public void newBrowser() {
        // Each test gets a fresh cookie store, so a sign-in never carries over from another test.
        // HttpURLConnection uses the default handler, so within one test the session cookie
        // follows every request.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    private static void signIn() throws Exception {
        // The sign-in holds only through the cookie that newBrowser's manager keeps.
        assertTrue(ServerTestSupport.get("op=ecp&fr_username=admin&fr_password=admin").body.contains("\"success\":true"));
    }

    /**
     * The first page of the log report that the command opens.
     */
    private static String logPage(String cmd) throws Exception {
        // The fr_log command answers with a loading page, and page 1 of the session it names is
        // returned.
        return PageViewTest.page(PageViewTest.open("op=fr_log&cmd=" + cmd), 1);
    }

    @Test
    public void exportLogShowsTheSavedExports() throws Exception {
        signIn();
        String sessionID = PageViewTest.open("reportlet=com.fr.web.BookReportlet&book=/com/fr/web/paging.cpt");
        assertTrue(ServerTestSupport.get("op=export&format=csv&sessionID=" + sessionID).body.contains("12,South,88.50"));
        // fg_record saves the pending records and answers their count. The regex asks for a
        // positive count with no leading zero. It has to run before the log pages, which show only
        // saved records.
        String saved = ServerTestSupport.get("op=fr_log&cmd=fg_record").body;
        assertTrue(saved, saved.matches("\\{\"saved\":[1-9]\\d*}"));
        String html = logPage("fg_param_exp");
        assertTrue(html, html.contains(">Export log with parameters<") && html.contains(">com.fr.web.BookReportlet<"));
        assertTrue(html, html.contains("export csv, time=") && html.contains("session=" + sessionID + "<"));
        html = logPage("fg_exp");
        assertTrue(html, html.contains(">Export log<") && html.contains(">csv<"));
    }

    @Test
    public void executionLogShowsTheReportsViewed() throws Exception {
        signIn();
        String sessionID = PageViewTest.open("reportlet=com.fr.web.BookReportlet&book=/com/fr/web/region.cpt&region=North");
        assertTrue(PageViewTest.page(sessionID, 1).contains(">Sales of North<"));
        String kept = ServerTestSupport.get("op=fr_log&cmd=fg_list&kind=exe").body;
        // fg_list shows the execution records before any fg_record call.
        assertTrue(kept, kept.contains("\"tname\":\"com.fr.web.BookReportlet\"") && kept.contains("region=North"));
        ServerTestSupport.get("op=fr_log&cmd=fg_record");
        String html = logPage("fg_param_exe");
        assertTrue(html, html.contains(">Execution log<") && html.contains(">page<"));
        // (?s) lets ".*" span line breaks. The memory figure must be positive.
        assertTrue(html, html.matches("(?s).*>execute: params=\\[[^<]*region=North[^<]*\\], time=\\d+ms, sql=\\[SELECT ID, REGION, PRODUCT, SALE_YEAR, AMOUNT FROM SALES WHERE REGION = \\? ORDER BY ID\\], memory=[1-9]\\d*<.*"));
    }

    @Test
    public void errorLogShowsTheErrorsRecorded() throws Exception {
        signIn();
        // a page write that fails keeps a record of the error and of what was being written (this
        // thread may hold the session of a command another test ran on it)
        FRLogManager.releaseSession();
        FRLogManager.declareWebWriteStart("Broken.cpt", Collections.singletonMap("region", "East"), DeclareRecordType.WEB_WRITE_TYPE_PAGE);
        try {
            FRLogManager.createLogPackedException(new IllegalStateException("no paper"));
        } finally {
            // Released in finally so this thread does not carry the declared write into a later
            // command.
            FRLogManager.releaseSession();
        }
        ServerTestSupport.get("op=fr_log&cmd=fg_record");
        String html = logPage("fg_errinfo");
        assertTrue(html, html.contains(">Broken.cpt<") && html.contains(">error: no paper (template: Broken.cpt, parameters: region=East, writing to the web)<"));
        String manager = ServerTestSupport.get("op=fr_log&cmd=fg_manager").body;
        assertTrue(manager, manager.contains("{\"exe\":true,\"exp\":true,\"prt\":true,\"err\":true,\"rdok\":true}")
                && manager.contains("cmd=fg_param_exe"));
        String config = ServerTestSupport.get("op=fr_log&cmd=fg_get_config").body;
        assertTrue(config, config.contains("\"exe\":true") && config.contains("\"rdok\":true"));
    }

    @Test
    public void logServiceRefusesWhoIsNotSignedInAsRoot() throws Exception {
        // Credentials in the fr_log query do not sign in; only op=ecp does. This test's fresh
        // cookie store holds no sign-in either.
        String body = ServerTestSupport.get("op=fr_log&cmd=fg_manager&fr_username=admin&fr_password=admin").body;
        assertTrue(body, body.contains("No privilege") && !body.contains("fr-log-config"));
        // A wrong password answers with status 403.
        assertTrue(ServerTestSupport.get("op=ecp&fr_username=admin&fr_password=wrong").status == 403);
        assertTrue(ServerTestSupport.get("op=fr_log&cmd=fg_err").body.contains("No privilege"));
    }
}
