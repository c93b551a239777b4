package com.fr.web;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.enhancement.engine.write.service.WriteEnhanceService;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.ColumnRow;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The fill-in data interface (op fr_write_plus) on a session of the sample Purchases.cpt opened
 * with op=write_plus. The licence refuses the service; behind that check its commands are run
 * through the service's own command list (CommandDispatch).
 */
public class WriteEnhanceTest {

    private static final String OPEN = "reportlet=com.fr.web.BookReportlet&op=write_plus&book=" + WriteTest.PURCHASES;

    private static final String REFUSAL = "The current licence does not support the function: OnlineWrite";

    @BeforeClass
    public static void startServer() throws Exception {
        ServerTestSupport.start();
    }

    @After
    public void restoreDemoData() throws Exception {
        new WriteTest().restoreDemoData();
    }

    private static String plus(String sessionID, String query) throws Exception {
        // A new service runs each command through CommandDispatch, behind the licence check that
        // refuses the HTTP route.
        return CommandDispatch.run(new WriteEnhanceService(), "sessionID=" + sessionID + "&" + query);
    }

    /**
     * A new session of the sample whose book wrapper the first sheet_info has made.
     */
    private static String openWithBook() throws Exception {
        String sessionID = PageViewTest.open(OPEN);
        // Until this first sheet_info, cells_by_range and append_delete_row answer {}.
        plus(sessionID, "cmd=sheet_info");
        return sessionID;
    }

    /**
     * The cells of the rectangle of the center block, as cells_by_range gives them.
     */
    private static JSONArray cells(String sessionID, int left, int top, int width, int height) throws Exception {
        String answer = plus(sessionID, "cmd=cells_by_range&block=center&left=" + left + "&top=" + top + "&width=" + width + "&height=" + height);
        return new JSONObject(answer).getJSONArray("cells");
    }

    /**
     * The ids of the cells, each with its value, e.g. "B3=Coffee".
     */
    private static String values(JSONArray cells) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < cells.length(); i++) {
            JSONObject cell = cells.getJSONObject(i);
            // A cell without v is appended as "null".
            b.append(i > 0 ? " " : "").append(cell.getString("id")).append('=').append(cell.opt("v"));
        }
        return b.toString();
    }

    private static String contentHeight(String sessionID) throws Exception {
        return new JSONObject(plus(sessionID, "cmd=sheet_info")).getJSONObject("block").getJSONObject("center").getString("contentHeight");
    }

    @Test
    public void writePlusPageOpensButTheLicenceRefusesTheServiceBeforeTheSession() throws Exception {
        // the page of the actor that the module registers for write_plus
        String page = ServerTestSupport.get(OPEN).body;
        assertTrue(page, page.contains("op=fr_write_plus&cmd=") && page.contains("resource=write-enhance.css"));
        String sessionID = PageViewTest.open(OPEN);
        assertTrue(ServerTestSupport.get("op=fr_write_plus&cmd=sheet_info&sessionID=" + sessionID).body.contains(REFUSAL));
        // Session 0 is refused too, because the licence check comes before any session lookup.
        assertTrue(ServerTestSupport.get("op=fr_write_plus&cmd=sheet_info&sessionID=0").body.contains(REFUSAL));
        // WriteEnhanceServer, mapped beside ReportServer, starts the module and answers the same
        String base = ServerTestSupport.start().replace("/ReportServer", "/WriteEnhanceServer");
        HttpURLConnection conn = (HttpURLConnection) new URL(base + "?op=fr_write_plus&cmd=sheet_info&sessionID=" + sessionID).openConnection();
        InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
        // The \A delimiter makes the whole stream one token.
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(body, body.contains(REFUSAL));
    }

    @Test
    public void sheetInfoAnswersTheBlockAndTheSelectableCellsAndMakesTheBookWrapper() throws Exception {
        // sheet_info gives each selectable cell as id, column, row, left, top, width, height and
        // block; with 72 x 19 pixel cells, B3 is at left 72 (1 x 72) and top 38 (2 x 19).
        // contentHeight 76 is 4 rows x 19 and contentWidth 432 is 6 columns x 72. v holds indexes
        // into h taken column by column: 0, 3, 6 are A2, A3, A4.
        String sessionID = PageViewTest.open(OPEN);
        // before the first sheet_info there is no book wrapper to answer from
        assertEquals("{}", plus(sessionID, "cmd=cells_by_range&block=center&width=360&height=76"));
        assertEquals("{}", plus(sessionID, "cmd=append_delete_row&mode=insert&column=1&row=1&isSimple=true"));
        // the editors of ID, product and quantity of the 3 rows; v orders them by column
        assertEquals("{\"block\":{\"center\":{\"contentHeight\":76,\"contentWidth\":432}},\"selectableCell\":{\"h\":["
                + "\"A2,0,1,0,19,72,19,c\",\"B2,1,1,72,19,72,19,c\",\"C2,2,1,144,19,72,19,c\","
                + "\"A3,0,2,0,38,72,19,c\",\"B3,1,2,72,38,72,19,c\",\"C3,2,2,144,38,72,19,c\","
                + "\"A4,0,3,0,57,72,19,c\",\"B4,1,3,72,57,72,19,c\",\"C4,2,3,144,57,72,19,c\"],\"v\":[0,3,6,1,4,7,2,5,8]}}",
                plus(sessionID, "cmd=sheet_info"));
    }

    @Test
    public void cellsByRangeAndCellIdsAnswerTheCellsOfTheSheet() throws Exception {
        String sessionID = openWithBook();
        // the row of Coffee, from its product to its price
        JSONArray cells = cells(sessionID, 72, 38, 216, 19);
        assertEquals("B3=Coffee C3=5 D3=6.0", values(cells));
        JSONObject product = cells.getJSONObject(0);
        assertEquals("{\"disabled\":false,\"invisible\":false,\"widgetName\":\"PRODUCT\",\"needSubmit\":true,\"type\":\"text\",\"allowBlank\":true}",
                product.getJSONObject("wc").getJSONObject("config").toString());
        assertTrue(product.toString(), product.optBoolean("edt") && "text".equals(product.getJSONObject("dp").getString("displayType"))
                && product.getInt("l") == 72 && product.getInt("t") == 38 && product.getInt("c") == 1 && product.getInt("r") == 2);
        // the price has no editor
        assertTrue(cells.getJSONObject(2).toString(), !cells.getJSONObject(2).has("wc") && !cells.getJSONObject(2).has("edt"));
        // a range past the block is moved into it: the last 72 pixels of the header row
        assertEquals("E1=Total", values(cells(sessionID, 340, 0, 72, 19)));

        // A cell is given either by columnRow or by zero-based column and row (4, 2 is E3).
        // needRect adds the list of rectangles. E3 has no editor, so it has no widgetName.
        String ids = plus(sessionID, "cmd=get_cell_id&needRect=true&info=[{\"sheetIndex\":0,\"columnRow\":\"B3\"},{\"sheetIndex\":0,\"column\":4,\"row\":2}]");
        assertEquals("{\"idList\":[{\"id\":\"B3\",\"widgetName\":\"product\"},{\"id\":\"E3\"}],\"list\":["
                + "{\"id\":\"B3\",\"rect\":{\"left\":72,\"top\":38,\"width\":72,\"height\":19},\"blockType\":\"center\"},"
                + "{\"id\":\"E3\",\"rect\":{\"left\":288,\"top\":38,\"width\":72,\"height\":19},\"blockType\":\"center\"}]}", ids);
        assertEquals("{\"idList\":[{\"id\":\"A4\",\"widgetName\":\"id\"}]}", plus(sessionID, "cmd=get_cell_id&info=[{\"sheetIndex\":0,\"columnRow\":\"A4\"}]"));
        // A sheet index past the last sheet answers an error object.
        assertEquals("{\"error\":\"report of this index: 2 does not exist\"}", plus(sessionID, "cmd=get_cell_id&info=[{\"sheetIndex\":2,\"columnRow\":\"A4\"}]"));
    }

    @Test
    public void widgetsAnswerTheWidgetCellsByNameOrByPosition() throws Exception {
        String sessionID = openWithBook();
        // When widgetName is given, it selects the cells and cr does not matter.
        JSONObject byName = new JSONObject(plus(sessionID, "cmd=widgets&widgetName=product&cr=0,0"));
        assertEquals("B2=Tea B3=Coffee B4=Bread", values(byName.getJSONArray("center")));
        // Of the cr list, only 2,2 (C3) yields a cell; 9,9 lies outside the sheet and x is not a
        // position.
        assertEquals("QUANTITY", new JSONObject(plus(sessionID, "cmd=widgets&cr=2,2;9,9;x"))
                .getJSONArray("center").getJSONObject(0).getJSONObject("wc").getJSONObject("config").getString("widgetName"));
        // A name without cr answers {}.
        assertEquals("{}", plus(sessionID, "cmd=widgets&widgetName=product"));
    }

    @Test
    public void refreshReportReadsTheCellsOfTheBookAgain() throws Exception {
        String sessionID = openWithBook();
        // a quantity filled in through the write service, and the total calculated again
        assertEquals("{\"success\":true,\"array\":[{\"idx\":0,\"col\":4,\"row\":2,\"cv\":42}]}", WriteTest.edit(sessionID, 2, 2, 7));
        // the wrapper keeps the cells it read (a formula keeps its live result) until refreshed
        assertEquals("C3=5 E3=42", values(cells(sessionID, 144, 38, 72, 19)) + " " + values(cells(sessionID, 288, 38, 72, 19)));
        // Until refresh_report, the wrapper keeps the C3 it read before the edit (5), while the
        // formula E3 already shows 7 x 6.0 = 42.
        assertEquals("{}", plus(sessionID, "cmd=refresh_report&reportIndex=0"));
        assertEquals("C3=7", values(cells(sessionID, 144, 38, 72, 19)));
        WriteTest.edit(sessionID, 2, 3, 1);
        assertEquals("{}", plus(sessionID, "cmd=refresh_report"));
        // The refreshed row 4: quantity 1 x price 2.2 gives the total 2.2.
        assertEquals("C4=1 D4=2.2 E4=2.2", values(cells(sessionID, 144, 57, 216, 19)));
        // The book has only sheet 0.
        assertEquals("{\"error\":\"report of this index: 1 does not exist\"}", plus(sessionID, "cmd=refresh_report&reportIndex=1"));
    }

    @Test
    public void writeVerifyAnswersTheMessagesOfTheVerifyRuleAndTheEditorConfigs() throws Exception {
        String sessionID = PageViewTest.open(OPEN);
        // The product of row 3 is emptied before the wrapper is made, so it reads the blank value.
        WriteTest.edit(sessionID, 1, 2, "");
        plus(sessionID, "cmd=sheet_info");
        String messages = "{\"verifyList\":[{\"status\":\"ERROR\",\"message\":\"A purchase needs a product\",\"reportIndex\":0,\"columnrows\":[\"B3\"]},"
                + "{\"fr_verifyinfo\":{\"success\":false,\"info\":[\"B3:A purchase needs a product\"]}}],\"editorConfigList\":[{\"sheetIndex\":0,\"config\":[";
        String one = plus(sessionID, "cmd=write_verify&reportIndex=0");
        assertTrue(one, one.startsWith(messages + "{\"allowBlank\":true,\"value\":1,\"id\":\"A2\",\"cr\":\"A2\"},")
                && one.contains("{\"allowBlank\":true,\"value\":\"\",\"id\":\"B3\",\"cr\":\"B3\"}") && one.endsWith("\"cr\":\"C4\"}]}]}"));
        // all sheets
        assertEquals(one, plus(sessionID, "cmd=write_verify"));
        WriteTest.edit(sessionID, 1, 2, "Tea");
        String passed = plus(sessionID, "cmd=write_verify");
        assertTrue(passed, passed.startsWith("{\"verifyList\":[{\"fr_verifyinfo\":{\"success\":true,\"info\":\"Verify Successfully!\"}}]"));
    }

    @Test
    public void appendDeleteRowInsertsAndDeletesARowAndAnswersTheChangedSheets() throws Exception {
        String sessionID = openWithBook();
        // another purchase under ID 1: the cells of its row once more, the next editor selected
        assertEquals("{\"fec\":{\"column\":1,\"row\":2},\"effectedSheet\":[0]}",
                plus(sessionID, "cmd=append_delete_row&mode=insert&column=1&row=1&isSimple=true"));
        // One row more: 76 + 19 = 95.
        assertEquals("95", contentHeight(sessionID));
        assertEquals("B4=Coffee C4=5", values(cells(sessionID, 72, 57, 144, 19)));
        assertEquals("{\"fec\":{\"column\":0,\"row\":2},\"effectedSheet\":[0]}",
                plus(sessionID, "cmd=append_delete_row&mode=delete&column=1&row=2&isSimple=true"));
        assertEquals("76", contentHeight(sessionID));
        // without the simple mode, the append button of a row (column F) appends a row with the
        // insert defaults below the rows of ID 1 (the deleted one among them)
        assertEquals("{\"fec\":{\"column\":0,\"row\":3},\"effectedSheet\":[0]}", plus(sessionID, "cmd=append_delete_row&mode=insert&column=5&row=1"));
        assertEquals("95", contentHeight(sessionID));
        // The appended row is row index 3 (row 4) and holds the insert defaults: quantity 1, price
        // 1.5, and total 1 x 1.5.
        assertEquals("A4= B4= C4=1 D4=1.5 E4=1.5 F4=", values(cells(sessionID, 0, 38, 432, 19)));
        // other modes leave the sheet as it is
        assertEquals("{\"effectedSheet\":[]}", plus(sessionID, "cmd=append_delete_row&mode=move&column=1&row=3"));
        assertEquals("95", contentHeight(sessionID));
    }

    @Test
    public void rowsAreInsertedWhereTheSheetExpandsAndDeletedRowsCanComeBack() throws Exception {
        String sessionID = openWithBook();
        // Row 0 is the header, which cannot take a row.
        assertEquals("{\"error\":\"B1 holds cells where no row can be inserted.\"}",
                plus(sessionID, "cmd=append_delete_row&mode=insert&column=1&row=0&isSimple=true"));
        // two rows above the product of ID 1
        assertEquals("{\"fec\":{\"column\":1,\"row\":1},\"effectedSheet\":[0]}",
                plus(sessionID, "cmd=append_delete_row&mode=insert&column=1&row=1&isSimple=true&count=2&isBeforePoint=true"));
        // Two rows more: 76 + 2 x 19 = 114.
        assertEquals("114", contentHeight(sessionID));
        // the rows of Coffee and Bread, given as a list
        plus(sessionID, "cmd=append_delete_row&mode=delete&cr=1,4;1,5&isSimple=true");
        // cr lists column,row pairs; deleting two rows gives 114 - 38 = 76.
        assertEquals("76", contentHeight(sessionID));
        // one of them back
        assertEquals("{\"fec\":{\"column\":1,\"row\":4},\"effectedSheet\":[0]}",
                plus(sessionID, "cmd=append_delete_row&mode=delete&column=0&row=4&isDelete=false"));
        // isDelete=false brings one deleted row back: 95.
        assertEquals("95", contentHeight(sessionID));
    }

    @Test
    public void frozenRowAndColumnSplitTheSheetIntoBlocksOfTheirOwnPlaces() throws Exception {
        String sessionID = PageViewTest.open(OPEN);
        ((ReportSettings) WriteTest.sheet(sessionID).getReportSettings()).setWriteFrozenColumnRow(ColumnRow.valueOf(1, 1));
        // Freezing at column 1, row 1 gives four blocks: corner is A1 (72 x 19), north is row 1 of
        // B to F (5 x 72 = 360), west is A2 to A4 (3 x 19 = 57), and center is the rest. Each
        // block's coordinates start at 0, so B3 is at left 0, top 19 in center.
        String info = plus(sessionID, "cmd=sheet_info");
        assertTrue(info, info.startsWith("{\"block\":{\"corner\":{\"contentHeight\":19,\"contentWidth\":72},\"north\":{\"contentHeight\":19,\"contentWidth\":360},"
                + "\"west\":{\"contentHeight\":57,\"contentWidth\":72},\"center\":{\"contentHeight\":57,\"contentWidth\":360}}"));
        assertTrue(info, info.contains("\"A3,0,2,0,19,72,19,w\",\"B3,1,2,0,19,72,19,c\""));
        assertEquals("A1=ID", values(new JSONObject(plus(sessionID, "cmd=cells_by_range&block=corner&width=72&height=19")).getJSONArray("cells")));
        // In the north block, left 72 is its second column, C.
        String north = plus(sessionID, "cmd=cells_by_range&block=north&left=72&width=72&height=19");
        assertEquals("C1=Quantity", values(new JSONObject(north).getJSONArray("cells")));
        assertEquals("B3=Coffee", values(cells(sessionID, 0, 19, 72, 19)));
        assertEquals("{\"idList\":[{\"id\":\"A3\",\"widgetName\":\"id\"}],\"list\":[{\"id\":\"A3\",\"rect\":{\"left\":0,\"top\":19,\"width\":72,\"height\":19},\"blockType\":\"west\"}]}",
                plus(sessionID, "cmd=get_cell_id&needRect=true&info=[{\"sheetIndex\":0,\"columnRow\":\"A3\"}]"));
    }

    @Test
    public void timedOutSessionIsTimedOutBehindTheLicence() throws Exception {
        String sessionID = openWithBook();
        Field used = SessionIDInfor.class.getDeclaredField("lastAccessTime");
        used.setAccessible(true);
        // Moving lastAccessTime back by the default timeout makes the next access find the session
        // timed out. Reflection is used because the field is not reachable otherwise.
        used.setLong(SessionDealWith.getSessionIDInfor(sessionID), System.currentTimeMillis() - SessionIDInfor.DEFAULT_TIME_OUT);
        String answer = plus(sessionID, "cmd=write_verify");
        // The error page escapes the quotes around the session id.
        assertTrue(answer, answer.contains("fr-core-error") && answer.contains("Reportlet SessionID: &quot;" + sessionID + "&quot; time out."));
    }
}
