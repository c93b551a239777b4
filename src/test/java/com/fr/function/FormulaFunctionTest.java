package com.fr.function;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.cache.Attachment;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.general.FArray;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.report.ResultECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.PageActor;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.FRFile;
import com.fr.web.ServerTestSupport;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The formula functions as the report engine runs them: formula text evaluated by a Calculator,
 * the data functions on the demo database FRDemo of the web app.
 */
public class FormulaFunctionTest {

    /**
     * Without an env (run alone), the env is a copy of the web app's WEB-INF config under target/.
     */
    @BeforeClass
    public static void setUpEnv() throws IOException {
        // When an env already exists, as in a whole test run, it is kept.
        if (FRContext.getCurrentEnv() != null) {
            return;
        }
        ServerTestSupport.useCopyOfWebInf(new File("target/function-test-env"));
    }

    private static Object eval(String formula) throws UtilEvalError {
        return Calculator.createCalculator().evalValue(formula);
    }

    private static Date day(int year, int month, int day) {
        // GregorianCalendar counts months from 0, so day(2024, 1, 5) is January 5.
        return new GregorianCalendar(year, month - 1, day).getTime();
    }

    @Test
    public void operatorsFollowPrecedenceAndJoinText() throws UtilEvalError {
        assertEquals(7, eval("=1+2*3"));
        assertEquals(9, eval("=(1+2)*3"));
        // Power binds tighter than multiplication: 2^3*2 is 8*2 = 16, not 2^6.
        assertEquals(16, eval("=2^3*2"));
        // No integer division: 10/4 gives 2.5.
        assertEquals(2.5, eval("=10/4"));
        // & binds looser than +: "a"&(1+2) gives "a3".
        assertEquals("a3", eval("=\"a\"&1+2"));
        assertEquals(Boolean.TRUE, eval("=1+1=2"));
        // Text comparison is case sensitive, so "ab" differs from "AB".
        assertEquals(Boolean.TRUE, eval("=\"ab\"<>UPPER(\"ab\")"));
        assertEquals(Boolean.TRUE, eval("=TRUE!=FALSE"));
        // Division by zero gives the error value, not an exception.
        assertSame(Primitive.ERROR_VALUE, eval("=1/0"));
    }

    @Test
    public void unknownFunctionNameGivesErrorName() throws UtilEvalError {
        assertSame(Primitive.ERROR_NAME, eval("=NOSUCHFUNCTION(1)"));
        assertSame(Primitive.ERROR_NAME, eval("=1+NOSUCHFUNCTION()"));
    }

    @Test
    public void parameterResolvesThroughTheParameterNameSpace() throws UtilEvalError {
        Calculator c = Calculator.createCalculator();
        c.pushNameSpace(ParameterMapNameSpace.create(Collections.singletonMap("region", "West")));
        // "WEST", then "-", then 2, the 1-based place of "e" in "West".
        assertEquals("WEST-2", c.evalValue("=UPPER($region)&\"-\"&FIND(\"e\",$region)"));
    }

    /**
     * The engine computes a sheet: formulas with cell references, ranges, parameters, nested
     * functions and table datas of the report and of the server.
     */
    @Test
    public void engineEvaluatesCellsParametersAndFunctions() {
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, Integer.valueOf(8)));
        // TRUNC(8*1.55) = TRUNC(12.4) = 12, joined with "-" and "AB".
        sheet.addCellElement(new DefaultTemplateCellElement(1, 0, new Formula("=TRUNC(A1*1.55)&\"-\"&UPPER($who)")));
        // 10*0.2 + 9*0.1 + 8*0.3 + 7*0.4 = 2 + 0.9 + 2.4 + 2.8 = 8.1.
        sheet.addCellElement(new DefaultTemplateCellElement(2, 0, new Formula("=WEIGHTEDAVERAGE(A2:A5,B2:B5)")));
        // Ascending, 7, 8, 9, 10 puts A3's 9 third.
        sheet.addCellElement(new DefaultTemplateCellElement(3, 0, new Formula("=RANK(A3,A2:A5,1)")));
        double[][] rows = {{10, 0.2}, {9, 0.1}, {8, 0.3}, {7, 0.4}};
        for (int i = 0; i < rows.length; i++) {
            sheet.addCellElement(new DefaultTemplateCellElement(0, i + 1, Double.valueOf(rows[i][0])));
            sheet.addCellElement(new DefaultTemplateCellElement(1, i + 1, Double.valueOf(rows[i][1])));
        }
        sheet.addCellElement(new DefaultTemplateCellElement(4, 0, new Formula("=TABLEDATAS()")));
        sheet.addCellElement(new DefaultTemplateCellElement(5, 0, new Formula("=VALUE(\"Prices\",\"PRICE\",1)")));
        sheet.addCellElement(new DefaultTemplateCellElement(6, 0, new Formula("=VALUE(\"SalesByRegion\",\"AMOUNT\")")));
        WorkBook book = new WorkBook();
        book.addReport(sheet);
        book.putTableData("Prices", new DBTableData(new NameDatabaseConnection("FRDemo"), "SELECT PRODUCT, PRICE FROM PRODUCTS ORDER BY PRODUCT"));
        Map parameters = new HashMap();
        parameters.put("who", "ab");
        parameters.put("region", "North");
        ResultECReport result = (ResultECReport) book.execute(parameters, new PageActor()).getResultReport(0);
        assertEquals("12-AB", result.getCellValue(1, 0));
        assertEquals(8.1, ((Number) result.getCellValue(2, 0)).doubleValue(), 1e-9);
        assertEquals(3, result.getCellValue(3, 0));
        // server table datas first, then the report's own
        assertEquals("Sales,SalesByRegion,Prices", result.getCellValue(4, 0).toString());
        assertEquals(new BigDecimal("2.20"), result.getCellValue(5, 0));
        // the server table data takes its region parameter from the report's parameters
        assertEquals("60.00,275.00,198.75", result.getCellValue(6, 0).toString());
    }

    @Test
    public void mathFunctions() throws UtilEvalError {
        // Cuts toward zero at the hundreds: -1200, not -1300.
        assertEquals(-1200.0, eval("=TRUNC(-1234.5,-2)"));
        assertEquals(0.462117, ((Number) eval("=TANH(0.5)")).doubleValue(), 1e-6);
        assertEquals(Math.tan(0.5), ((Number) eval("=TAN(0.5)")).doubleValue(), 1e-12);
        // Text that is no number gives 0.
        assertEquals(0, eval("=TAN(\"x\")"));
        assertEquals(-2, eval("=FLOOR(-2.5)"));
        assertEquals(-2, eval("=FLOOR(-2)"));
        // 10 = 8 + 2, so binary 1010.
        assertEquals("1010", eval("=TOBINARY(10)"));
        assertEquals(new BigDecimal("1.25"), eval("=TOBIGDECIMAL(\"1.25\")"));
        assertEquals(1.5, eval("=TODOUBLE(\"1.5\")"));
        assertEquals(0.0, eval("=TODOUBLE(\"x\")"));
    }

    @Test
    public void weightedAverageReadsArrays() throws UtilEvalError {
        assertEquals(8.1, ((Number) eval("=WEIGHTEDAVERAGE([10,9,8,7],[0.2,0.1,0.3,0.4])")).doubleValue(), 1e-9);
        // A single array gives 0.
        assertEquals(0, eval("=WEIGHTEDAVERAGE([1,2])"));
    }

    @Test
    public void rankCountsTiesAndOrder() throws UtilEvalError {
        // Descending, 6 is first and both 4.5 share rank 2. Ascending below, 2 and 4 come first,
        // so 4.5 is 3.
        assertEquals(2, eval("=RANK(4.5,2,4,4.5,4.5,6,0)"));
        assertEquals(3, eval("=RANK(4.5,[2,4,4.5,4.5,6],1)"));
        // A value not in the list gives 0.
        assertEquals(0, eval("=RANK(5,[2,4,6],1)"));
        // The text "x" is not ranked: ascending, 2 then 4, so 2.
        assertEquals(2, eval("=RANK(4,[2,\"x\",4,6],1)"));
    }

    @Test
    public void textFunctions() throws UtilEvalError {
        assertEquals("AB", eval("=UPPER(\"ab\")"));
        // Places count from 1, and 0 means not found.
        assertEquals(2, eval("=FIND(\"b\",\"abc\")"));
        assertEquals(0, eval("=FIND(\"z\",\"abc\")"));
        assertEquals(1, eval("=FIND(\"a\",\"abc\",1)"));
        assertEquals("*VALUE!", eval("=FIND(\"b\",\"abc\",-1)"));
        assertEquals("1,234.50", eval("=FORMAT(1234.5,\"#,##0.00\")"));
        assertEquals("01/13/2007", eval("=FORMAT(\"2007-01-13\",\"MM/dd/yyyy\")"));
        assertSame(Primitive.ERROR_NAME, eval("=FORMAT(1)"));
        String uuid = (String) eval("=UUID()");
        assertTrue(uuid.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        // Only the length of 32 is checked, not the characters.
        assertEquals(32, ((String) eval("=UUID(32)")).length());
        assertNotEquals(uuid, eval("=UUID()"));
    }

    @Test
    public void dateFunctions() throws UtilEvalError {
        assertEquals(day(2024, 1, 5), eval("=TODATE(\"2024-01-05\")"));
        assertEquals(day(2007, 6, 8), eval("=TODATE(\"2007-6-8\")"));
        assertEquals(day(2011, 8, 30), eval("=TODATE(\"20110830\",\"yyyyMMdd\")"));
        try {
            eval("=TODATE(\"no date\")");
            fail("a text that is no date was read");
        } catch (UtilEvalError e) {
            // the function's own check threw; the calculator reports it as an evaluation error
        }
        Calendar today = Calendar.getInstance();
        assertEquals(day(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)), eval("=TODAY()"));
        // January 5 2024 is a Friday, which counts as 5.
        assertEquals(5, eval("=WEEKDAY(\"2024-01-05\")"));
        // 2025 has no February 29, so one year on falls on February 28.
        assertEquals(day(2025, 2, 28), eval("=YEARDELTA(\"2024-02-29\",1)"));
        assertEquals(2006, eval("=YEAR(\"2006/05/05\")"));
        assertEquals(2000, eval("=YEAR(\"2000-1-1\",\"yyyy-MM-dd\")"));
        assertEquals(1, eval("=WEEK(\"2010/1/6\")"));
        // January 1 2010, a Friday, counts in week 52, while January 6 is in week 1.
        assertEquals(52, eval("=WEEK(\"2010/1/1\")"));
        // Weeks run Sunday to Saturday and the partial first week of October 2009 is week 1. Day 1
        // of week 2 is Sunday October 4.
        assertEquals(day(2009, 10, 4), eval("=WEEKDATE(2009,10,2,1)"));
        // Day -1 is the last day of the week: Saturday December 5 of the week of December 1.
        assertEquals(day(2009, 12, 5), eval("=WEEKDATE(2009,12,1,-1)"));
        Calendar time = Calendar.getInstance();
        time.setTime((Date) eval("=TIME(14,40,5)"));
        // Compared as seconds since midnight (52805), so only the time of day is checked.
        assertEquals(14 * 3600 + 40 * 60 + 5, time.get(Calendar.HOUR_OF_DAY) * 3600 + time.get(Calendar.MINUTE) * 60 + time.get(Calendar.SECOND));
    }

    @Test
    public void arrayFunctions() throws UtilEvalError {
        // Duplicates are dropped and first occurrences keep their order.
        assertEquals(new FArray(new Object[]{14, 2, 3, 5}), eval("=UNIQUEARRAY([14,2,3,2,5,14])"));
        Calculator c = Calculator.createCalculator();
        // The sequence counts per calculator and per name, so a new name starts again at 1.
        assertEquals(1, c.evalValue("=SEQ()"));
        assertEquals(2, c.evalValue("=SEQ()"));
        assertEquals(1, c.evalValue("=SEQ(\"other\")"));
    }

    @Test
    public void tablesAndFieldsOfTheDemoDatabase() throws UtilEvalError {
        // With or without the schema the same tables are listed. An unknown connection gives NULL.
        assertEquals("PRODUCTS,PURCHASES,SALES,SUBMIT_LOG", eval("=TABLES(\"FRDemo\")").toString());
        assertEquals("PRODUCTS,PURCHASES,SALES,SUBMIT_LOG", eval("=TABLES(\"FRDemo\",\"PUBLIC\")").toString());
        assertSame(Primitive.NULL, eval("=TABLES(\"NoSuchConnection\")"));
        assertEquals(new FArray(new Object[]{"ID", "REGION", "PRODUCT", "SALE_YEAR", "AMOUNT"}), eval("=FIELDS(\"FRDemo\",\"SALES\")"));
    }

    @Test
    public void recordsReadAColumnOfADemoTable() throws UtilEvalError {
        // The lower case "region" still matches the REGION column.
        FArray regions = (FArray) eval("=RECORDS(\"FRDemo\",\"SALES\",\"region\")");
        assertEquals(12, regions.length());
        assertEquals("East", regions.elementAt(0));
        assertEquals("South", regions.elementAt(11));
        assertEquals(new BigDecimal("340.50"), eval("=RECORDS(\"FRDemo\",\"SALES\",\"AMOUNT\",2)"));
        // Column 3 is PRODUCT, as FIELDS lists ID, REGION, PRODUCT, SALE_YEAR, AMOUNT. Row 2 is
        // the second record.
        assertEquals("Coffee", eval("=RECORDS(\"FRDemo\",\"SALES\",3,2)"));
        assertEquals("Drinks,Drinks,Food,Food", eval("=RECORDS(\"FRDemo\",\"PRODUCTS\",\"CATEGORY\")").toString());
        assertSame(Primitive.NULL, eval("=RECORDS(\"FRDemo\",\"NO_TABLE\",\"A\")"));
    }

    @Test
    public void tableDatasAndValueReadTheServerTableData() throws UtilEvalError {
        // With 0 only the server's table datas are listed; the sheet test shows the report's own
        // after them.
        assertEquals("Sales,SalesByRegion", eval("=TABLEDATAS(0)").toString());
        assertEquals(12, ((FArray) eval("=VALUE(\"Sales\",\"AMOUNT\")")).length());
        assertEquals("Bread", eval("=VALUE(\"Sales\",3,3)"));
        // Only rows whose REGION is West. The fifth argument below takes the third of them, 80.00.
        assertEquals("410.00,230.25,80.00", eval("=VALUE(\"Sales\",\"AMOUNT\",\"REGION\",\"West\")").toString());
        assertEquals(new BigDecimal("80.00"), eval("=VALUE(\"Sales\",\"AMOUNT\",\"REGION\",\"West\",3)"));
        assertSame(Primitive.NULL, eval("=VALUE(\"Sales\",\"NO_COLUMN\")"));
    }

    @Test
    public void fileFunctionsReadAnUploadedAttachment() throws UtilEvalError {
        Calculator c = Calculator.createCalculator();
        Map files = new HashMap();
        // The same attachment is also the first element of "docs".
        files.put("doc", new Attachment("a1", "other", "report.final.pdf", new byte[2048]));
        files.put("docs", new FArray(new Object[]{files.get("doc"), new Attachment("a2", "image", "logo.png", new byte[512])}));
        files.put("saved", new FRFile("other", "notes.txt", new byte[1536]));
        c.pushNameSpace(ParameterMapNameSpace.create(files));
        assertEquals("report.final.pdf", c.evalValue("=FILENAME($doc)"));
        assertEquals("notes.txt", c.evalValue("=FILENAME($saved)"));
        // The type is taken after the last dot, so "report.final.pdf" gives "pdf".
        assertEquals("pdf", c.evalValue("=FILETYPE($doc)"));
        assertEquals("pdf,png", c.evalValue("=FILETYPE($docs)").toString());
        // Sizes are in KB of 1024 bytes: 2048 gives 2.0, 1536 gives 1.5 and 512 gives 0.5.
        assertEquals(2.0, c.evalValue("=FILESIZE($doc)"));
        assertEquals(1.5, c.evalValue("=FILESIZE($saved)"));
        assertEquals("2,0.5", c.evalValue("=FILESIZE($docs)").toString());
    }
}
