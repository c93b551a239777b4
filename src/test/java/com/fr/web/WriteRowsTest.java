package com.fr.web;

import com.fr.web.core.process.reportprocess.dao.WriteStashDataDAO;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.fr.web.WriteTest.PURCHASES;
import static com.fr.web.WriteTest.PURCHASE_ROWS;
import static com.fr.web.WriteTest.edit;
import static com.fr.web.WriteTest.openWrite;
import static com.fr.web.WriteTest.query;
import static com.fr.web.WriteTest.sheet;
import static com.fr.web.WriteTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Rows appended to and deleted from the sample Purchases.cpt, its filled values saved, stashed
 * and filled in offline. The append button of each row (column F) appends a row below its row.
 */
public class WriteRowsTest {

    static final String SUBMITTED = "[{\"fr_submitinfo\":{\"success\":true}}]";
    /**
     * The book path of the sessions BookReportlet opens: the key of their stash.
     */
    static final String BOOK_PATH = "com.fr.web.BookReportlet";
    static final String DEMO_ROWS = "1,Tea,10,4.50;2,Coffee,5,6.00;3,Bread,20,2.20";

    @BeforeClass
    public static void startServer() throws Exception {
        ServerTestSupport.start();
    }

    @After
    public void restoreDemoData() throws Exception {
        new WriteTest().restoreDemoData();
        WriteStashDataDAO.getInstance().delete(null, BOOK_PATH);
    }

    private static String append(String sessionID, int row, int count) throws Exception {
        return write(sessionID, "append_rc_data", "&reportIndex=0&tableId=0&beforePoint=false&ccolumn=5&crow=" + row + "&count=" + count);
    }

    private static String content(String sessionID) throws Exception {
        return write(sessionID, "read_w_content", "&reportIndex=0");
    }

    @Test
    public void appendedRowGetsItsDefaultsEditorsAndFormulaAndIsSubmitted() throws Exception {
        String sessionID = openWrite(PURCHASES + "&async_insert=true");
        String answer = append(sessionID, 3, 1);
        // the new row after the last: the row's HTML, its first editor and the sheets to refresh
        assertTrue(answer, answer.startsWith("{\"fec\":{\"col\":0,\"row\":4},\"refreshSheetList\":[0],\"cmd\":\"appendRow\",\"isReload\":\"false\",\"insertRow\":\"<table")
                && answer.endsWith("\"startIndex\":4,\"mergeCells\":[]}"));
        assertTrue(answer, answer.contains("<td id=\\\"A5-0-0\\\" row=\\\"4\\\" col=\\\"0\\\"") && answer.contains("&quot;widgetName&quot;:&quot;id&quot;"));
        String html = content(sessionID);
        assertTrue(html, html.contains("<td id=\"C5-0-0\" row=\"4\" col=\"2\" frs=\"0\" cv=\"1\" ") && html.contains("<td id=\"D5-0-0\" row=\"4\" col=\"3\" frs=\"0\" cv=\"1.50\"")
                && html.contains("<td id=\"E5-0-0\" row=\"4\" col=\"4\" fm=\"C5 * D5\" cv=\"1.5\""));
        edit(sessionID, 0, 4, 4);
        edit(sessionID, 1, 4, "Milk");
        assertEquals("{\"success\":true,\"array\":[{\"idx\":0,\"col\":4,\"row\":4,\"cv\":4.5}]}", edit(sessionID, 2, 4, 3));
        assertEquals(SUBMITTED, write(sessionID, "submit_w_report", ""));
        assertEquals(DEMO_ROWS + ";4,Milk,3,1.50", query(PURCHASE_ROWS));
    }

    /**
     * The ID shown in each row of the sheet below the header, _ for none.
     */
    private static String ids(String sessionID) throws Exception {
        Matcher m = Pattern.compile("<tr tridx=\"\\d+\" style=\"height:19px;\"><td id=\"A\\d+-0-0\" row=\"\\d+\" col=\"0\" cv=\"([^\"]*)\"").matcher(content(sessionID));
        StringBuilder ids = new StringBuilder();
        while (m.find()) {
            ids.append(ids.length() > 0 ? " " : "").append(m.group(1).replace("&quot;&quot;", "_"));
        }
        return ids.toString();
    }

    @Test
    public void appendedRowsGoAboveOrBelowTheirCellAndDeletingGoesToTheRowAbove() throws Exception {
        String sessionID = openWrite(PURCHASES + "&async_insert=true");
        // a simple append answers the first new editor cell; the sheet is loaded again for the rows
        assertEquals("{\"fec\":{\"col\":0,\"row\":3},\"refreshSheetList\":[0]}",
                write(sessionID, "append_w_data", "&reportIndex=0&ccols=0&crows=2&beforePoint=false&count=1"));
        assertEquals("1 2 _ 3", ids(sessionID));
        assertEquals("{\"fec\":{\"col\":0,\"row\":1},\"refreshSheetList\":[0]}",
                write(sessionID, "append_w_data", "&reportIndex=0&ccols=0&crows=1&beforePoint=true&count=1"));
        assertEquals("_ 1 2 _ 3", ids(sessionID));
        // the button of a row appends below its row; more than one row comes without the row's HTML
        assertEquals("{\"fec\":{\"col\":0,\"row\":3},\"refreshSheetList\":[0]}", append(sessionID, 2, 2));
        assertEquals("_ 1 _ _ 2 _ 3", ids(sessionID));
        assertTrue(append(sessionID, 5, 1).endsWith("\"startIndex\":6,\"mergeCells\":[]}"));
        assertEquals("{\"exception\":\"A1 holds cells where no row can be inserted.\"}",
                write(sessionID, "append_w_data", "&reportIndex=0&ccols=0&crows=0&beforePoint=false&count=1"));
        // without async_insert the page loads the sheet again
        String sync = openWrite(PURCHASES);
        assertEquals("{\"fec\":{\"col\":0,\"row\":2},\"refreshSheetList\":[0]}", append(sync, 1, 1));
        // a deleted row is passed over on the way up
        assertEquals("{\"fec\":{\"col\":0,\"row\":1}}", write(sync, "delete_rc_data", "&reportIndex=0&ccols=0&crows=2"));
        assertEquals("{\"fec\":{\"col\":0,\"row\":1}}", write(sync, "delete_rc_data", "&reportIndex=0&ccols=0&crows=3"));
        // a row inserted above the first is submitted as the record of its cells
        String above = openWrite(PURCHASES);
        write(above, "append_w_data", "&reportIndex=0&ccols=0&crows=1&beforePoint=true&count=1");
        edit(above, 0, 1, 7);
        edit(above, 1, 1, "Jam");
        assertEquals(SUBMITTED, write(above, "submit_w_report", ""));
        assertEquals(DEMO_ROWS + ";7,Jam,1,1.50", query(PURCHASE_ROWS));
    }

    @Test
    public void deletedRowIsDeletedBySubmitUnlessTakenBack() throws Exception {
        String sessionID = openWrite(PURCHASES);
        // the cell to go to: the row above, the header when the first row goes
        assertEquals("{\"fec\":{\"col\":0,\"row\":1}}", write(sessionID, "delete_rc_data", "&reportIndex=0&ccols=0&crows=2"));
        append(sessionID, 3, 1);
        edit(sessionID, 0, 4, 4);
        edit(sessionID, 1, 4, "Milk");
        assertEquals("{\"fec\":{\"col\":0,\"row\":3}}", write(sessionID, "delete_rc_data", "&reportIndex=0&ccols=0&crows=4"));
        assertEquals("{\"refreshSheetList\":[0]}", write(sessionID, "undelete_w_data", "&reportIndex=0&ccolumn=0&crow=4"));
        assertEquals("{\"fec\":{\"col\":0,\"row\":0}}", write(sessionID, "delete_rc_data", "&reportIndex=0&ccols=0&crows=1"));
        assertEquals("{\"refreshSheetList\":[0]}", write(sessionID, "undelete_w_data", "&reportIndex=0&ccolumn=0&crow=1"));
        // the deleted row stays hidden when rows are appended
        String html = content(sessionID);
        assertTrue(html, html.contains("<tr tridx=\"2\" style=\"height:0px;display:none;\"><td class=\"del\"") && html.contains("<tr tridx=\"1\" style=\"height:19px;\">")
                && html.contains("<tr tridx=\"4\" style=\"height:19px;\">"));
        assertEquals(SUBMITTED, write(sessionID, "submit_w_report", ""));
        assertEquals("1,Tea,10,4.50;3,Bread,20,2.20;4,Milk,1,1.50", query(PURCHASE_ROWS));
    }

    @Test
    public void savedContentIsKeptInTheSessionAndSubmitted() throws Exception {
        String sessionID = openWrite(PURCHASES);
        String xml = "<WorkBook><Report name=\"0\"><CellElementList><C c=\"1\" r=\"1\"><O t=\"S\">Green tea</O></C>"
                + "<C c=\"2\" r=\"1\"><O t=\"I\">12</O></C></CellElementList></Report></WorkBook>";
        assertEquals("success", ServerTestSupport.request("op=fr_write&cmd=save_w_content&sessionID=" + sessionID,
                ("reportXML=" + URLEncoder.encode(xml, "UTF-8")).getBytes("UTF-8")).body);
        assertEquals("Green tea", sheet(sessionID).getCellValue(1, 1));
        // nothing is saved without the session
        assertEquals("", ServerTestSupport.request("op=fr_write&cmd=save_w_content&sessionID=none",
                ("reportXML=" + URLEncoder.encode(xml, "UTF-8")).getBytes("UTF-8")).body);
        assertEquals(SUBMITTED, write(sessionID, "submit_w_report", ""));
        assertEquals("1,Green tea,12,4.50;2,Coffee,5,6.00;3,Bread,20,2.20", query(PURCHASE_ROWS));
    }

    @Test
    public void stashedValuesComeBackOnOpeningAgainUntilCleared() throws Exception {
        String sessionID = openWrite(PURCHASES);
        edit(sessionID, 1, 1, "Green tea");
        append(sessionID, 3, 1);
        edit(sessionID, 0, 4, 4);
        edit(sessionID, 1, 4, "Milk");
        write(sessionID, "delete_rc_data", "&reportIndex=0&ccols=0&crows=2");
        assertEquals("success", write(sessionID, "stash", ""));
        // for each sheet the cell texts, the new and the deleted rows, the formula cells and the template row of each row
        String stash = WriteStashDataDAO.getInstance().findData(null, BOOK_PATH);
        assertTrue(stash, stash.contains("\"B2\":\"Green tea\"") && stash.contains("\"A5\":\"4\",\"B5\":\"Milk\"")
                && stash.contains("\"irs\":[4],\"drs\":[2,") && stash.contains("\"E5\":true}") && stash.endsWith("\"rs\":[0,1,1,1,1]}]"));
        // opened again: the edited value, the appended row with its formula and its stashed result, the deleted row
        WriteStashDataDAO.getInstance().saveOrUpdate(null, BOOK_PATH, stash.replace("\"E5\":\"1.5\"", "\"E5\":\"7.5\""));
        String again = openWrite(PURCHASES);
        String html = content(again);
        assertTrue(html, html.contains("&quot;value&quot;:&quot;Green tea&quot;") && html.contains("&quot;value&quot;:&quot;Milk&quot;")
                && html.contains("fm=\"C5 * D5\" fmt=\"T\" cv=\"&quot;7.5&quot;\"") && html.contains("<tr tridx=\"2\" style=\"height:0px;display:none;\"><td class=\"del\""));
        // an edit calculates the formula again
        assertEquals("{\"success\":true,\"array\":[{\"idx\":0,\"col\":4,\"row\":4,\"cv\":6}]}", edit(again, 2, 4, 4));
        assertEquals("", write(again, "clearstash", ""));
        assertNull(WriteStashDataDAO.getInstance().findData(null, BOOK_PATH));
        assertEquals("1 2 3", ids(openWrite(PURCHASES)));
        assertEquals(SUBMITTED, write(again, "submit_w_report", ""));
        assertEquals("1,Green tea,10,4.50;3,Bread,20,2.20;4,Milk,4,1.50", query(PURCHASE_ROWS));
    }

    /**
     * The answer of the offline page's script request: the result the callback is called with.
     */
    private static String offline(String query) throws Exception {
        String body = ServerTestSupport.get(query + "&callback=done").body;
        assertTrue(body, body.startsWith("done(") && body.endsWith(")"));
        return body.substring(5, body.length() - 1);
    }

    private static String send(String sessionID, String data) throws Exception {
        return offline("op=fr_off_write&sessionID=" + sessionID + "&f_end=true&dataClip=" + URLEncoder.encode(data, "UTF-8"));
    }

    @Test
    public void offlinePageRoundTripsIntoTheTable() throws Exception {
        String sessionID = openWrite(PURCHASES);
        String page = write(sessionID, "read_w_content", "&reportIndex=0&isWriteOfflinePage=true");
        // the widgets of the offline page carry all they need, they ask the server nothing
        assertTrue(page, page.contains("<td id=\"B2-0-0\" row=\"1\" col=\"1\"") && page.contains("&quot;widgetName&quot;:&quot;product&quot;")
                && page.contains("&quot;widgetUrl&quot;:&quot;&quot;") && !page.contains("&quot;widgetUrl&quot;:&quot;/ReportServer"));
        String session = offline("reportlet=com.fr.web.BookReportlet&op=write&book=" + PURCHASES + "&isWriteOfflinePage=true");
        Matcher m = Pattern.compile("\\{sessionID:\"(\\d+)\"\\}").matcher(session);
        assertTrue(session, m.matches());
        String offlineID = m.group(1);
        // the data in two parts: the first is kept and answered with 1
        String data = "{\"cmd\":\"write_offline_import\",\"config\":[{\"insRowArray\":[\"0-1-F4-0\"],"
                + "\"resultCells\":{\"B2\":\"Green tea\",\"A5\":4,\"B5\":\"Milk\",\"C5\":3}}]}";
        assertEquals("1", offline("op=fr_off_write&sessionID=" + offlineID + "&dataClip=" + URLEncoder.encode(data.substring(0, 40), "UTF-8")));
        assertEquals("{\"status\":\"success\"}", send(offlineID, data.substring(40)));
        // data that cannot be read is dropped with its first part
        assertEquals("1", offline("op=fr_off_write&sessionID=" + offlineID + "&dataClip=" + URLEncoder.encode("{\"cmd\":", "UTF-8")));
        ServerTestSupport.get("op=fr_off_write&sessionID=" + offlineID + "&f_end=true&dataClip=" + URLEncoder.encode("\"write_offline_verify\"", "UTF-8"));
        assertEquals("[{\"fr_verifyinfo\":{\"success\":true,\"info\":\"Verify Successfully!\"}}]", send(offlineID, "{\"cmd\":\"write_offline_verify\"}"));
        assertEquals("{\"verify\":[{\"fr_verifyinfo\":{\"success\":true,\"info\":\"Verify Successfully!\"}}],\"success\":true}",
                send(offlineID, "{\"cmd\":\"write_offline_report\"}"));
        assertEquals("1,Green tea,10,4.50;2,Coffee,5,6.00;3,Bread,20,2.20;4,Milk,3,1.50", query(PURCHASE_ROWS));
    }
}
