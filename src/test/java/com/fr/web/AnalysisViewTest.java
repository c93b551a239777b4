package com.fr.web;

import com.fr.web.core.action.FrViewService;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The data analysis view: a report opened with op=view is executed as analysis sheets, whose
 * commands (op fr_view) the licence refuses. Behind that check the commands are run through the
 * service's own command list (CommandDispatch).
 */
public class AnalysisViewTest {

    private static final String GROUPED = "reportlet=com.fr.web.BookReportlet&book=GroupedSales.cpt&op=view";

    @BeforeClass
    public static void startServer() throws Exception {
        ServerTestSupport.start();
    }

    private static String view(String sessionID, String query) throws Exception {
        return CommandDispatch.run(new FrViewService(), "sessionID=" + sessionID + "&reportIndex=0&" + query);
    }

    /**
     * The rows of the sheet left by the filters, as view_data gives them.
     */
    private static String rows(String sessionID) throws Exception {
        return view(sessionID, "cmd=view_data");
    }

    @Test
    public void dataAnalysisIsRefusedWithoutTheLicence() throws Exception {
        ServerTestSupport.Answer page = ServerTestSupport.get(GROUPED);
        assertTrue(page.body, page.body.contains("data-rtype=\"view\"") && page.body.contains("op=fr_view&cmd=view_content"));
        String sessionID = PageViewTest.open(GROUPED);
        String body = ServerTestSupport.get("op=fr_view&cmd=view_content&reportIndex=0&sessionID=" + sessionID).body;
        assertTrue(body, body.contains("The current licence does not support the function: DataAnalysis"));
    }

    @Test
    public void viewContentWritesTheAnalysisCellsAndKeepsTheRowsForTheTree() throws Exception {
        String sessionID = PageViewTest.open(GROUPED);
        String html = view(sessionID, "cmd=view_content");
        assertTrue(html, html.startsWith("<div class=\"sheet-container\">") && html.contains("<div class=\"fD\""));
        assertTrue(html, html.contains("<td rowSpan=\"2\" id=\"A2-0-0\" at=\"1\" ast=\"0\" cef=\"A2\"") && html.contains(">East<"));
        assertTrue(html, html.contains("id=\"C3-0-0\" at=\"1\" ast=\"0\" cef=\"C2\"") && html.contains(">340.50<"));
        // the rows written are kept for read_t_content, each given once
        String rows = view(sessionID, "cmd=read_t_content&son=[0,\"3\",\"9\"]");
        assertTrue(rows, rows.startsWith("[\"<tr tridx=\\\"3\\\"") && rows.contains(">West<") && rows.endsWith(",null]"));
        assertEquals("[null]", view(sessionID, "cmd=read_t_content&son=[0,\"3\"]"));
    }

    @Test
    public void filteringAColumnHidesTheRowsOfTheValuesLeftOut() throws Exception {
        String sessionID = PageViewTest.open(GROUPED);
        String info = view(sessionID, "cmd=view_get_filter_info&cef=A2");
        assertTrue(info, info.contains("\"islist\":true,\"items\":[{\"value\":0,\"text\":\"East\",\"count\":1},{\"value\":1,\"text\":\"North\""));
        assertEquals("{\"success\":true,\"sidxs\":[0]}", view(sessionID, "cmd=view_dofilter&cef=A2&islist=true&info=[0,3]"));
        assertEquals("{\"fitems\":[0,3],\"start\":\"East\",\"end\":\"West\"}", view(sessionID, "cmd=view_get_filter_item&cef=A2"));
        assertEquals("{\"rows\":[[\"Region\",\"Product\",\"Amount\"],[\"North\",\"Bread\",60.00],[\"South\",\"Tea\",142.00]]}", rows(sessionID));
        // view_content hides the rows of the values left out (East, West) and shows North
        String html = view(sessionID, "cmd=view_content");
        assertTrue(html, html.contains("<tr tridx=\"1\" style=\"height:0px;display:none;\">") && html.contains("<tr tridx=\"5\" style=\"height:19px;\">"));
    }

    @Test
    public void filterConditionsReplaceEachOtherAndAddUpWithOtherColumns() throws Exception {
        String sessionID = PageViewTest.open(GROUPED);
        view(sessionID, "cmd=view_get_filter_info&cef=C2");
        // amounts over 200 are kept
        view(sessionID, "cmd=view_dofilter&cef=C2&islist=false&info={\"compare\":{\"op\":2,\"value\":200}}");
        assertEquals("{\"rows\":[[\"Region\",\"Product\",\"Amount\"],[null,\"Coffee\",340.50],[\"West\",\"Coffee\",410.00],[null,\"Cheese\",230.25]]}", rows(sessionID));
        assertTrue(view(sessionID, "cmd=view_get_filter_info&cef=C2").contains("\"compare\":{\"op\":2,\"value\":200}"));
        // a new condition of the column takes the place of the old one
        view(sessionID, "cmd=view_dofilter&cef=C2&islist=false&info={\"compare\":{\"op\":5,\"value\":142}}");
        assertEquals("{\"rows\":[[\"Region\",\"Product\",\"Amount\"],[\"East\",\"Tea\",120.00],[\"North\",\"Bread\",60.00],[\"South\",\"Tea\",142.00]]}", rows(sessionID));
        // the filter of another column adds up: a row shows when no filter hides it
        view(sessionID, "cmd=view_get_filter_info&cef=A2");
        view(sessionID, "cmd=view_dofilter&cef=A2&islist=true&info=[1]");
        assertEquals("{\"rows\":[[\"Region\",\"Product\",\"Amount\"],[\"East\",\"Tea\",120.00],[\"South\",\"Tea\",142.00]]}", rows(sessionID));
        // no condition: the column's filter is taken off, the other stays
        view(sessionID, "cmd=view_dofilter&cef=C2&islist=false&info=");
        assertFalse(view(sessionID, "cmd=view_get_filter_info&cef=C2").contains("compare"));
        String left = rows(sessionID);
        assertTrue(left, left.contains("410.00") && !left.contains("North"));
        // a box that is not there, or filtered before its items were asked for
        assertEquals("{\"error\":\"Wrong Submit Info!\"}", view(sessionID, "cmd=view_dofilter&cef=D9&islist=true&info=[0]"));
        String other = PageViewTest.open(GROUPED);
        assertEquals("{\"error\":\"Wrong Submit Info!\"}", view(other, "cmd=view_dofilter&cef=A2&islist=true&info=[0]"));
    }

    @Test
    public void groupTypeIsTheTypeOfTheFilterValues() throws Exception {
        String sessionID = PageViewTest.open(GROUPED);
        // known once the filter items of the box were built
        assertEquals("{}", view(sessionID, "cmd=view_group_gettype&cef=C2"));
        view(sessionID, "cmd=view_get_filter_info&cef=C2");
        view(sessionID, "cmd=view_get_filter_info&cef=B2");
        assertEquals("{\"type\":0}", view(sessionID, "cmd=view_group_gettype&cef=C2"));
        assertEquals("{\"type\":2}", view(sessionID, "cmd=view_group_gettype&cef=B2"));
        assertEquals("{\"error\":\"Wrong Submit Info!\"}", view(sessionID, "cmd=view_group_gettype&cef=D9"));
    }
}
