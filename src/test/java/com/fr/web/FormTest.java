package com.fr.web;

import com.fr.base.FRContext;
import com.fr.form.main.FormIO;
import com.fr.form.ui.ElementCaseEditor;
import com.fr.page.PageSetProvider;
import com.fr.report.worksheet.FormElementCase;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Forms (formlet=a.frm, op fr_form), the mobile content of their element cases and the project
 * contents (op gt). The licence refuses forms, so the form sessions of the tests are opened behind
 * that check: a weblet makes the FormSessionIDInfor of the sample form as the form weblet does.
 */
public class FormTest {

    /**
     * The tests append the refused function to this prefix, for example "Form." or "MobileShow.".
     */
    private static final String LICENCE = "The current licence does not support the function: ";

    @BeforeClass
    public static void startServer() throws Exception {
        ServerTestSupport.start();
    }

    /**
     * Opens a session for Sales.frm without going through the licence check. The weblet builds the
     * FormSessionIDInfor itself, reading the form from the current env, and the new sessionID is
     * returned.
     */
    private static String openForm() throws Exception {
        return SessionDealWith.generateSessionID(CommandDispatch.request("formlet=Sales.frm"), null, new Weblet() {
            public void dealWeblet(HttpServletRequest req, HttpServletResponse res) {
            }

            // Any failure to read Sales.frm becomes a WebletException that keeps the cause, so
            // opening the session fails instead of yielding a session with no form.
            public SessionProvider createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map parameterMap) throws WebletException {
                try {
                    return new FormSessionIDInfor(remoteAddress, FormIO.readForm(FRContext.getCurrentEnv(), "Sales.frm"), "Sales.frm", parameterMap, null, null);
                } catch (Exception e) {
                    throw new WebletException(e.getMessage(), e);
                }
            }

            public boolean isSessionOccupy() {
                return true;
            }
        });
    }

    /**
     * The query is appended after "&" as it is, so its values must already be URL-encoded and it
     * must not start with "&".
     */
    private static String form(String sessionID, String query) throws Exception {
        return ServerTestSupport.get("op=fr_form&sessionID=" + sessionID + "&" + query).body;
    }

    @Test
    public void formsAndMobileContentAreRefusedWithoutTheLicence() throws Exception {
        assertTrue(ServerTestSupport.get("formlet=Sales.frm").body.contains(LICENCE + "Form."));
        assertTrue(ServerTestSupport.get("formlet=Sales.frm&op=getSessionID").body.contains(LICENCE + "Form."));
        // A session opened past the check is still refused at load_content_mobile, because this
        // command checks the licence on its own.
        String body = form(openForm(), "cmd=load_content_mobile&pageIndex=1&widgetName=report0");
        assertTrue(body, body.contains(LICENCE + "MobileShow."));
    }

    @Test
    public void elementCaseOfTheFormShowsTheDemoSales() throws Exception {
        String sessionID = openForm();
        String content = form(sessionID, "cmd=load_report_content&pageIndex=1&widgetName=report0");
        assertTrue(content, content.startsWith("{\"htmlTag\":\"<div class=\\\"pageContentDIV\\\" id=\\\"report0\\\">") && content.endsWith("\"totalPage\":1}"));
        assertTrue(content, content.contains(">East<") && content.contains(">340.50<") && !content.contains(">95.00<"));
        // the element case runs again with the year the combo box gives
        content = form(sessionID, "cmd=load_report_content&pageIndex=1&widgetName=report0&noCache=true&year=2024");
        assertTrue(content, content.contains(">95.00<") && !content.contains(">340.50<"));
        // Page indexes start at 1, and index 0 answers with an error text rather than a page.
        assertTrue(form(sessionID, "cmd=load_report_content&pageIndex=0&widgetName=report0").contains("Error page index 0"));
    }

    @Test
    public void formSourceGivesTheDataOfWidgetsAndCharts() throws Exception {
        String sessionID = openForm();
        assertEquals("{\"name\":\"year\",\"items\":[{\"value\":\"2023\",\"text\":\"2023\"},{\"value\":\"2024\",\"text\":\"2024\"}]}",
                form(sessionID, "cmd=form_getsource&__widgetname__=year&__isContent__=true"));
        // The widget name is the percent-encoded array ["title","none"]. Only "title" comes back
        // as an entry.
        assertEquals("{\"title\":{\"name\":\"title\"}}", form(sessionID, "cmd=form_getsource&__widgetname__=%5B%22title%22,%22none%22%5D"));
        // Only the width, 300, is sent in __chartsize__; the answer gives a height of 100 with it.
        assertEquals("{\"title\":\"Amounts\",\"values\":[\"120.00\",\"340.50\",\"410.00\",\"230.25\",\"60.00\",\"142.00\"],\"width\":300,\"height\":100}",
                form(sessionID, "cmd=form_getsource&__chartsourcename__=chart0&__chartsize__=%7B%22width%22:300%7D"));
        // the chart engine is the plain stand-in: its painter has no glyphs to refresh
        assertEquals("{\"relateChartList\":[]}", form(sessionID, "cmd=chart_auto_refresh&chartID=chart0__0&chartWidth=100&chartHeight=100"));
    }

    @Test
    public void fitConfigGivesTheBodyAndTheFitPageLoadsIt() throws Exception {
        String sessionID = openForm();
        String config = form(sessionID, "cmd=fit_config");
        assertTrue(config, config.startsWith("{\"type\":\"absolute\",\"items\":[{\"type\":\"label\",\"widgetName\":\"title\",\"x\":0,\"y\":0,\"width\":200,\"height\":25}"));
        assertTrue(config, config.contains("{\"type\":\"elementcase\",\"widgetName\":\"report0\"") && config.endsWith("\"fit\":false,\"designWidth\":400,\"designHeight\":435}"));
        String page = form(sessionID, "cmd=html");
        // The page loads the form by the same sessionID it was opened with.
        assertTrue(page, page.contains("<title>Sales</title>") && page.contains("FR_FORM.load('" + sessionID + "');"));
        // a report session: its own page again
        String report = PageViewTest.open("reportlet=com.fr.web.BookReportlet&book=GroupedSales.cpt");
        // cmd=html on a report session gives the report's page, not a form page.
        assertTrue(form(report, "cmd=html").contains("FR_PAGE.sessionID = '" + report + "'"));
    }

    @Test
    public void formContentOfAReportIsItsSheetPage() throws Exception {
        String report = PageViewTest.open("reportlet=com.fr.web.BookReportlet&book=GroupedSales.cpt");
        String page = form(report, "cmd=write_f_content");
        assertTrue(page, page.startsWith("<!DOCTYPE html>") && page.contains("<div class=\"formContentDIV\"><table") && page.contains(">410.00<"));
        assertTrue(page, page.contains("<form class=\"form-submit\" name=\"form-sheet1\"></form></div></body>") && page.trim().endsWith("</html>"));
    }

    @Test
    public void elementCaseOfAFormSessionIsExported() throws Exception {
        String sessionID = openForm();
        // The value of start() is the servlet address the query is appended to. A raw connection
        // is used so the response headers can be read.
        HttpURLConnection conn = (HttpURLConnection) new URL(ServerTestSupport.start() + "?op=ec_export&format=excel&widgetName=report0&sessionID=" + sessionID).openConnection();
        assertEquals(200, conn.getResponseCode());
        // The file name joins the form name and the widget name, and format=excel gives ".xls".
        assertTrue(conn.getHeaderField("Content-disposition"), conn.getHeaderField("Content-disposition").contains("filename=Sales_report0.xls"));
        assertTrue(conn.getInputStream().read() >= 0);
    }

    @Test
    public void mobileContentDescribesTheCellsOfTheElementCase() throws Exception {
        // what load_content_mobile writes once the licence allows it
        FormSessionIDInfor session = (FormSessionIDInfor) SessionDealWith.getSessionIDInfor(openForm());
        FormElementCase ec = (FormElementCase) ((ElementCaseEditor) session.getForm2Show().getWidgetByName("report0")).getElementCase();
        // The element case gets its name and its table data source before its page set is
        // generated. toJsonTag is then given the same widget name.
        ec.setName("report0");
        ec.setTabledataSource(session.getForm2Show());
        PageSetProvider pageSet = ec.generateNewPageSet(session.getParameterMap4Execute(), session);
        StringWriter json = new StringWriter();
        // The page number is 1-based, matching "currentPageNumber":1 in the answer.
        ec.toJsonTag(1, CommandDispatch.request("sessionID=" + session.getSessionID()), session, new PrintWriter(json), "report0", pageSet);
        assertTrue(json.toString(), json.toString().startsWith("{\"currentPageNumber\":1,\"totalPages\":1,"));
        // Columns and rows are 0-based. "East" spans two rows, so rowspan is 2.
        assertTrue(json.toString(), json.toString().contains("{\"col\":0,\"row\":1,\"colspan\":1,\"rowspan\":2,\"text\":\"East\"}"));
        // Numeric cells carry "isnumber":true; text cells have no such key.
        assertTrue(json.toString(), json.toString().contains("{\"col\":2,\"row\":2,\"colspan\":1,\"rowspan\":1,\"text\":\"340.50\",\"isnumber\":true}"));
    }

    @Test
    public void projectContentsListTheFilesOfTheServer() throws Exception {
        String body = ServerTestSupport.get("op=gt").body;
        // "\\t" is the JSON-escaped tab that separates the fields of each entry in the list.
        assertTrue(body, body.contains("\"ProjectContents\": \"demo/FRDemo.sql\\t") && body.contains("reportlets/Sales.frm\\t"));
    }
}
