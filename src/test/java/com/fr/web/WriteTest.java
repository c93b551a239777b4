package com.fr.web;

import com.fr.base.ConfigManager;
import com.fr.base.EmailConf;
import com.fr.base.EmailManagerProvider;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.NormalPresent;
import com.fr.report.report.WriteECReport;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.report.write.FreeSQLSubmiter;
import com.fr.report.write.ReportWriteAttr;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.IntelliDMLConfig;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Filling in a report (op=write) and submitting it to the database, with the sample
 * Purchases.cpt over the table PURCHASES of the demo database. Sessions are opened behind the
 * licence's template count, by the reportlet class BookReportlet.
 */
public class WriteTest {

    /**
     * The sample rows before each test are 1,Tea,10,4.50; 2,Coffee,5,6.00; 3,Bread,20,2.20. They
     * sit on sheet rows 2 to 4, under the header row, whose A1 holds ID.
     */
    static final String PURCHASES = "Purchases.cpt";

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the whole class, so every test shares one server.
        ServerTestSupport.start();
    }

    /**
     * Each test starts from the demo data: the tables dropped here are made again by the next
     * connection.
     */
    @After
    public void restoreDemoData() throws Exception {
        Connection conn = demo();
        // conn is closed even when a drop throws.
        try {
            conn.createStatement().execute("DROP TABLE PURCHASES");
            conn.createStatement().execute("DROP TABLE SUBMIT_LOG");
        } finally {
            conn.close();
        }
    }

    /**
     * Opens the template book (a path under reportlets, or / and a path on the class path) for
     * filling in; the sessionID of the write page.
     */
    public static String openWrite(String book) throws Exception {
        return PageViewTest.open("reportlet=com.fr.web.BookReportlet&op=write&book=" + book);
    }

    /**
     * The answer of command cmd of the write service for the session.
     */
    public static String write(String sessionID, String cmd, String params) throws Exception {
        return ServerTestSupport.get("op=fr_write&cmd=" + cmd + "&sessionID=" + sessionID + params).body;
    }

    public static String edit(String sessionID, int col, int row, Object value) throws Exception {
        return edit(sessionID, 0, col, row, value);
    }

    /**
     * Writes value (an Integer, a String or null) into the cell of sheet reportIndex as the page
     * sends it; the answer of cal_write_cell.
     */
    static String edit(String sessionID, int reportIndex, int col, int row, Object value) throws Exception {
        String o = value == null ? "" : "<O t=\"" + (value instanceof Integer ? "I" : "S") + "\">" + value + "</O>";
        String xml = "<WorkBook><Report name=\"" + reportIndex + "\"><CellElementList>"
                + "<C c=\"" + col + "\" r=\"" + row + "\">" + o + "</C></CellElementList></Report></WorkBook>";
        // editcol and editrow count from 0, so col 2, row 2 is cell C3.
        String body = "editReportIndex=" + reportIndex + "&loadidxs=[" + reportIndex + "]&editcol=" + col + "&editrow=" + row
                + "&reportXML=" + URLEncoder.encode(xml, "UTF-8");
        // The XML goes URL-encoded in the request body, not in the query string.
        return ServerTestSupport.request("op=fr_write&cmd=cal_write_cell&sessionID=" + sessionID, body.getBytes("UTF-8")).body;
    }

    static WriteECReport sheet(String sessionID) {
        ReportSessionIDInfor session = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // Always sheet 0 of the workbook shown in the session.
        return ((WriteWorkBook) session.getWorkBook2Show()).getWriteReport(0);
    }

    static Connection demo() throws Exception {
        return new NameDatabaseConnection("FRDemo").createConnection();
    }

    /**
     * The rows of the query, each as its columns joined by commas, the rows by semicolons.
     */
    static String query(String sql) throws Exception {
        Connection conn = demo();
        try {
            ResultSet rs = conn.createStatement().executeQuery(sql);
            StringBuilder rows = new StringBuilder();
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // A comma goes between columns, and a semicolon goes before the first column
                    // of every row but the first, as in "1,Tea;2,Coffee". No rows give "", and a
                    // SQL null gives "null".
                    rows.append(i > 1 ? "," : rows.length() > 0 ? ";" : "").append(rs.getObject(i));
                }
            }
            return rows.toString();
        } finally {
            conn.close();
        }
    }

    /**
     * Ordered by ID so the joined string has a fixed order to compare against.
     */
    static final String PURCHASE_ROWS = "SELECT ID, PRODUCT, QUANTITY, PRICE FROM PURCHASES ORDER BY ID";

    @Test
    public void openWritesTheSheetWithItsEditorsAndTheComputedValues() throws Exception {
        String page = ServerTestSupport.get("reportlet=com.fr.web.BookReportlet&op=write&book=" + PURCHASES).body;
        assertTrue(page, page.contains("data-rtype=\"write\"") && page.contains("'read_w_content'"));
        String sessionID = openWrite(PURCHASES);
        String html = write(sessionID, "read_w_content", "&reportIndex=0");
        // the product of row 2 has its text editor; the total of row 3 is its formula, moved to its row
        assertTrue(html, html.contains("<td id=\"B2-0-0\" row=\"1\" col=\"1\"") && html.contains("&quot;widgetName&quot;:&quot;product&quot;,&quot;value&quot;:&quot;Tea&quot;"));
        // E3 is col 4, row 2 counted from 0. Its value 30 is the quantity 5 times the price 6.00
        // of ID 2.
        assertTrue(html, html.contains("<td id=\"E3-0-0\" row=\"2\" col=\"4\" fm=\"C3 * D3\" cv=\"30\""));
    }

    @Test
    public void editedCellIsCalculatedAgainWithTheCellsThatDependOnIt() throws Exception {
        String sessionID = openWrite(PURCHASES);
        // Raising the quantity in C3 from 5 to 7 makes E3 7 * 6.00 = 42. That is the only
        // dependent cell sent back.
        assertEquals("{\"success\":true,\"array\":[{\"idx\":0,\"col\":4,\"row\":2,\"cv\":42}]}", edit(sessionID, 2, 2, 7));
        // the product is used by no formula
        assertEquals("{\"success\":true,\"array\":[]}", edit(sessionID, 1, 2, "Tea"));
        assertTrue(write(sessionID, "read_w_content", "&reportIndex=0").contains("fm=\"C3 * D3\" cv=\"42\""));
    }

    @Test
    public void verifyPassesGoodValuesAndAnswersTheMessageOfABadOne() throws Exception {
        String sessionID = openWrite(PURCHASES);
        assertEquals("[{\"fr_verifyinfo\":{\"success\":true,\"info\":\"Verify Successfully!\"}}]", write(sessionID, "write_verify", ""));
        // Clearing the product in B3 makes the verify fail on that cell.
        edit(sessionID, 1, 2, "");
        assertEquals("[{\"status\":\"ERROR\",\"message\":\"A purchase needs a product\",\"reportIndex\":0,\"columnrows\":[\"B3\"]},"
                + "{\"fr_verifyinfo\":{\"success\":false,\"info\":[\"B3:A purchase needs a product\"]}}]", write(sessionID, "write_verify", "&reportIndex=0"));
        // Verify writes nothing to the table.
        assertEquals("1,Tea,10,4.50;2,Coffee,5,6.00;3,Bread,20,2.20", query(PURCHASE_ROWS));
    }

    @Test
    public void submitWritesTheChangedAndNewRowsAndRunsTheJobOfTheTemplate() throws Exception {
        String sessionID = openWrite(PURCHASES);
        edit(sessionID, 2, 2, 7);
        // a new key: the row is inserted, the row of the old key stays
        edit(sessionID, 0, 3, 4);
        edit(sessionID, 1, 3, "Rye bread");
        assertEquals("[{\"fr_submitinfo\":{\"success\":true}}]", write(sessionID, "submit_w_report", ""));
        assertEquals("1,Tea,10,4.50;2,Coffee,7,6.00;3,Bread,20,2.20;4,Rye bread,20,2.20", query(PURCHASE_ROWS));
        // One submit runs the job of the template once, which adds one log row.
        assertEquals("1", query("SELECT COUNT(*) FROM SUBMIT_LOG"));
        // viewing the template shows the rows
        String view = PageViewTest.page(PageViewTest.open("reportlet=com.fr.web.BookReportlet&book=" + PURCHASES), 1);
        // 42 is the new total of ID 2, 7 * 6.00.
        assertTrue(view, view.contains(">Rye bread<") && view.contains(">42<"));
    }

    /**
     * A template of two fill-in sheets, each inserting a row into PURCHASES: what is filled in stays
     * on each sheet whichever sheet is read, and both sheets are verified and submitted.
     */
    @Test
    public void bothSheetsOfATemplateKeepTheirValuesAndAreVerifiedAndSubmitted() throws Exception {
        String sessionID = openWrite("/com/fr/web/twosheets.cpt");
        write(sessionID, "read_w_content", "&reportIndex=0");
        edit(sessionID, 0, 0, 1, 4);
        edit(sessionID, 0, 1, 1, "Green tea");
        write(sessionID, "read_w_content", "&reportIndex=1");
        edit(sessionID, 1, 0, 1, 5);
        // Reading sheet 0 again after sheet 1 must still give what was written on sheet 0.
        String tea = write(sessionID, "read_w_content", "&reportIndex=0");
        assertTrue(tea, tea.contains("&quot;value&quot;:&quot;Green tea&quot;"));
        // With no reportIndex, verify covers both sheets. Sheet 0 passes, and sheet 1 fails
        // because its B2 was left empty.
        assertEquals("[{\"status\":\"ERROR\",\"message\":\"A product is needed\",\"reportIndex\":1,\"columnrows\":[\"B2\"]},"
                + "{\"fr_verifyinfo\":{\"success\":false,\"info\":[\"B2:A product is needed\"]}}]", write(sessionID, "write_verify", ""));
        edit(sessionID, 1, 1, 1, "Espresso");
        assertEquals("[{\"fr_submitinfo\":{\"success\":true}}]", write(sessionID, "submit_w_report", ""));
        // One submit writes both sheets: ID 4 from sheet 0 and ID 5 from sheet 1.
        assertEquals("1,Tea,10,4.50;2,Coffee,5,6.00;3,Bread,20,2.20;4,Green tea,1,1.00;5,Espresso,1,1.00", query(PURCHASE_ROWS));
    }

    @Test
    public void failedSubmitRollsBackAndAnswersTheError() throws Exception {
        String sessionID = openWrite(PURCHASES);
        // The quantity of ID 1 goes from 10 to 11, so a rollback shows as the 10 staying.
        edit(sessionID, 2, 1, 11);
        // the product of row 3 may not be null
        edit(sessionID, 1, 2, null);
        String answer = write(sessionID, "submit_w_report", "");
        assertTrue(answer, answer.startsWith("[{\"fr_submitinfo\":{\"success\":false,\"failinfo\":\"") && answer.contains("PRODUCT"));
        // The edit of ID 1, made in the same submit, is undone too, and no log row is written.
        assertEquals("1,Tea,10,4.50;2,Coffee,5,6.00;3,Bread,20,2.20", query(PURCHASE_ROWS));
        assertEquals("0", query("SELECT COUNT(*) FROM SUBMIT_LOG"));
    }

    /**
     * The built-in submit of the sample with its own DML config and condition, run as the submit
     * of a sheet runs it.
     */
    private static void submit(String sessionID, boolean skipUnmodifiedProduct, String condition) throws Exception {
        IntelliDMLConfig config = new IntelliDMLConfig();
        config.setTable(new Table("PURCHASES"));
        // ID is read from A2, PRODUCT from B2 and QUANTITY from C2. The third argument is true
        // only for ID. The fourth, for PRODUCT, is the flag that the test below switches.
        config.addColumnConfig(new ColumnConfig("ID", ColumnRow.valueOf(0, 1), true, false));
        config.addColumnConfig(new ColumnConfig("PRODUCT", ColumnRow.valueOf(1, 1), false, skipUnmodifiedProduct));
        config.addColumnConfig(new ColumnConfig("QUANTITY", ColumnRow.valueOf(2, 1), false, false));
        BuiltInSQLSubmiter submiter = new BuiltInSQLSubmiter();
        submiter.setDBName("FRDemo");
        submiter.setDmlConfig(config);
        submiter.setCondition(condition);
        ReportWriteAttr attr = new ReportWriteAttr();
        attr.addSubmitVisitor(submiter);
        ReportSessionIDInfor session = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // Runs on sheet 0 with no submit parameters.
        attr.submit(sheet(sessionID), session.getWorkBookDefine(), new HashMap());
    }

    private static void update(String sql) throws Exception {
        Connection conn = demo();
        try {
            conn.createStatement().executeUpdate(sql);
        } finally {
            conn.close();
        }
    }

    @Test
    public void deletedRowsAreDeletedByTheirKey() throws Exception {
        String sessionID = openWrite(PURCHASES);
        edit(sessionID, 2, 1, 11);
        // Marks every cell of the ID 2 row, A to E, as deleted. That row goes on submit while the
        // edit of ID 1 is written.
        for (int col = 0; col < 5; col++) {
            ((WriteCellElement) sheet(sessionID).getCellElement(col, 2)).setDel(true);
        }
        assertEquals("[{\"fr_submitinfo\":{\"success\":true}}]", write(sessionID, "submit_w_report", ""));
        assertEquals("1,Tea,11,4.50;3,Bread,20,2.20", query(PURCHASE_ROWS));
    }

    @Test
    public void unmodifiedRowsAndColumnsAreSkippedWhereTheConfigSays() throws Exception {
        String sessionID = openWrite(PURCHASES);
        write(sessionID, "read_w_content", "&reportIndex=0");
        // changed by somebody else after the sheet was opened
        update("UPDATE PURCHASES SET PRODUCT = 'Green tea' WHERE ID = 1");
        update("UPDATE PURCHASES SET QUANTITY = 99 WHERE ID = 2");
        edit(sessionID, 2, 1, 11);
        // With the flag on, the unedited product Tea is not written back. ID 2 was never edited,
        // so its 99 stays.
        submit(sessionID, true, null);
        // the unchanged product and the unchanged row 2 are left as they are in the table
        assertEquals("1,Green tea,11,4.50;2,Coffee,99,6.00;3,Bread,20,2.20", query(PURCHASE_ROWS));
        // With the flag off, Tea is written again over Green tea, while the unedited row of ID 2
        // is still skipped.
        submit(sessionID, false, null);
        assertEquals("1,Tea,11,4.50;2,Coffee,99,6.00;3,Bread,20,2.20", query(PURCHASE_ROWS));
    }

    @Test
    public void failingConditionSkipsTheSubmit() throws Exception {
        String sessionID = openWrite(PURCHASES);
        edit(sessionID, 2, 1, 11);
        // A1 holds ID, so this condition is false and nothing is written.
        submit(sessionID, false, "A1 = \"Key\"");
        assertEquals("1,Tea,10,4.50;2,Coffee,5,6.00;3,Bread,20,2.20", query(PURCHASE_ROWS));
        // The same sheet is submitted again; the edit of ID 1 is still there and now goes in.
        submit(sessionID, false, "A1 = \"ID\"");
        assertEquals("1,Tea,11,4.50;2,Coffee,5,6.00;3,Bread,20,2.20", query(PURCHASE_ROWS));
    }

    @Test
    public void freeSQLSubmitRunsItsStatementOnceTheConditionPasses() throws Exception {
        String sessionID = openWrite(PURCHASES);
        ReportWriteAttr attr = deletingPurchase2When("A1 = \"Key\"");
        ReportSessionIDInfor session = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        attr.submit(sheet(sessionID), session.getWorkBookDefine(), new HashMap());
        assertEquals("1,Tea,10,4.50;2,Coffee,5,6.00;3,Bread,20,2.20", query(PURCHASE_ROWS));
        ((FreeSQLSubmiter) attr.getSubmitVisitor(0)).setCondition("A1 = \"ID\"");
        attr.submit(sheet(sessionID), session.getWorkBookDefine(), new HashMap());
        assertEquals("1,Tea,10,4.50;3,Bread,20,2.20", query(PURCHASE_ROWS));
    }

    @Test
    public void submitConditionReadsTheSubmitParameters() throws Exception {
        String sessionID = openWrite(PURCHASES);
        ReportWriteAttr attr = deletingPurchase2When("A1 = $key");
        ReportSessionIDInfor session = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        Map parameters = new HashMap();
        parameters.put("key", "ID");
        // $key comes from this map, so the condition becomes A1 = "ID" and holds.
        attr.submit(sheet(sessionID), session.getWorkBookDefine(), parameters);
        assertEquals("1,Tea,10,4.50;3,Bread,20,2.20", query(PURCHASE_ROWS));
    }

    /**
     * Write attributes whose free SQL submit deletes purchase 2 when the condition holds.
     */
    private static ReportWriteAttr deletingPurchase2When(String condition) throws Exception {
        ReportWriteAttr attr = new ReportWriteAttr();
        // condition is put into the XML as it stands, so it must not hold < or &. Quotes are fine
        // in element text.
        XMLableReader.createXMLableReader("<ReportWriteAttr><SubmitVisitor class=\"com.fr.report.write.FreeSQLSubmiter\"><DBName>FRDemo</DBName>"
                + "<SQL>DELETE FROM PURCHASES WHERE ID = 2</SQL><Condition>" + condition + "</Condition></SubmitVisitor></ReportWriteAttr>").readXMLObject(attr);
        return attr;
    }

    @Test
    public void presentShortcutsCustomEventAndMailUsersAnswerFromTheSessionAndTheConfig() throws Exception {
        String sessionID = openWrite(PURCHASES);
        sheet(sessionID).getWriteCellElement(2, 1).setPresent(new NormalPresent("many"));
        // The answer is what the present gives as a JSON string, here "many" for the value 12.
        assertEquals("\"many\"", write(sessionID, "write_present", "&rptIdx=0&col=2&row=1&value=12"));
        // The answer is the opposite of the config flag, as true or false.
        assertEquals(String.valueOf(!ConfigManager.getInstance().isWriteShortCuts()), write(sessionID, "write_shortcuts", ""));
        // the job of a custom event runs on the sheet with the edited values
        String job = URLEncoder.encode("<Job class=\"com.fr.data.ClassSubmitJob\" className=\"com.fr.write.demo.SubmitLogJob\"/>", "UTF-8");
        // The answer is not checked; the log row counted below shows that the job ran.
        ServerTestSupport.get("op=customevent&sessionID=" + sessionID + "&reportIndex=0&xmlconf=" + job);
        assertEquals("1", query("SELECT COUNT(*) FROM SUBMIT_LOG"));
        EmailManagerProvider old = ConfigManager.getInstance().getEmailManager();
        EmailConf mail = new EmailConf();
        XMLableReader.createXMLableReader("<EmailManager><MailUser name=\"Ann Lee\" email=\"ann@example.com\"/>"
                + "<MailUser name=\"Bob\" email=\"bob@example.com\"/><MailUser name=\"Carl\" email=\"\"/></EmailManager>").readXMLObject(mail);
        ConfigManager.getInstance().setEmailManager(mail);
        try {
            assertEquals("[{\"value\":\"ann@example.com\",\"text\":\"Ann Lee\"},{\"value\":\"bob@example.com\",\"text\":\"Bob\"}]",
                    ServerTestSupport.get("op=email_widget&filter=").body);
            // The filter bo leaves only the second user.
            assertEquals("[{\"value\":\"bob@example.com\",\"text\":\"Bob\"}]", ServerTestSupport.get("op=email_widget&filter=bo").body);
        } finally {
            // The old mail config is put back even when an assertion fails, so later tests see it
            // unchanged.
            ConfigManager.getInstance().setEmailManager(old);
        }
    }
}
