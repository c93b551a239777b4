package com.fr.report.core.engine;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.chart.stub.PlainChartCollection;
import com.fr.chart.stub.PlainChartPainter;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.form.main.Form;
import com.fr.form.ui.ElementCaseEditor;
import com.fr.form.ui.ElementCaseEditorProvider;
import com.fr.form.ui.container.WAbsoluteLayout;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FilterTypeEnum;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.SummaryGrouper;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.worksheet.FormElementCase;
import com.fr.stable.ActorFactory;
import com.fr.stable.unit.FU;
import com.fr.web.ServerTestSupport;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * The expansion rules of the engine over the demo sales (FRDemo): parents and children down and
 * across, a data column's condition, order, selection and result, formulas in the context of the
 * expanded cells, chart cells, and the element cases of a form run in the order their formulas need.
 */
public class SheetEngineTest {

    private static Env serverEnv;

    @BeforeClass
    public static void useDemoEnv() throws IOException {
        // This is the same copy-and-restore pattern as the other engine tests, kept in a folder of
        // its own.
        serverEnv = ServerTestSupport.useCopyOfWebInf(new File("target/engine-web-inf"));
    }

    @AfterClass
    public static void restoreEnv() {
        if (serverEnv != null) {
            FRContext.setCurrentEnv(serverEnv);
        }
    }

    /**
     * The table data map of a template: the demo sales (FRDemo) of the query as data set "sales".
     */
    private static String sales(String query) {
        // The query goes into the XML unescaped, so a '<' or '&' in it has to be written as an
        // entity.
        return "<TableDataMap><TableData name='sales' class='" + DBTableData.class.getName() + "'><Connection class='"
                + NameDatabaseConnection.class.getName() + "'><DatabaseName>FRDemo</DatabaseName></Connection><Query>"
                + query + "</Query></TableData></TableDataMap>";
    }

    /**
     * The value ("O") of a cell that is a data column of the sales; the children give its grouper
     * ("RG") and the rest of the column.
     */
    private static String column(String name, String children) {
        // The column name sits in a single-quoted attribute and is not escaped.
        return "<O t='XMLable' class='" + DSColumn.class.getName() + "'><Attributes dsName='sales' columnName='" + name + "'/>"
                + children + "</O>";
    }

    /**
     * The grouper of a data column that groups in the divide mode of a FunctionGrouper.
     */
    private static String mode(int divideMode) {
        return "<RG class='" + FunctionGrouper.class.getName() + "'><Attr divideMode='" + divideMode + "'/></RG>";
    }

    /**
     * The grouper of a data column that sums its rows.
     */
    private static final String SUM = "<RG class='" + SummaryGrouper.class.getName() + "'/>";

    /**
     * The value of a cell that is the formula.
     */
    private static String formula(String content) {
        return "<O t='XMLable' class='" + Formula.class.getName() + "'><Attributes>" + content + "</Attributes></O>";
    }

    /**
     * A cell ("C") of the value that expands in the direction.
     */
    private static String cell(int c, int r, String value, byte direction) {
        return cell(c, r, value, "<Expand dir='" + direction + "'/>");
    }

    /**
     * A cell of the value with the expansion ("Expand") given.
     */
    private static String cell(int c, int r, String value, String expand) {
        // Value and expansion are written in that order inside the cell element.
        return "<C c='" + c + "' r='" + r + "'>" + value + expand + "</C>";
    }

    /**
     * The cell element list of a sheet or an element case.
     */
    private static String cells(String... cells) {
        return "<CellElementList>" + String.join("", cells) + "</CellElementList>";
    }

    /**
     * The template XML as the stream the server reads a template from.
     */
    private static InputStream xml(String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    private static ElementCase execute(String sheet) throws Exception {
        return execute(sheet, new HashMap());
    }

    /**
     * Reads the template of a book of the sales with one sheet of the contents (cells, column
     * widths) and executes it with the parameters.
     */
    private static ElementCase execute(String sheet, Map parameters) throws Exception {
        WorkBook book = new WorkBook();
        // ORDER BY ID fixes the row order that list mode, TOP selection and the expected rows all
        // depend on.
        book.readStream(xml("<WorkBook>" + sales("SELECT REGION, PRODUCT, SALE_YEAR, AMOUNT FROM SALES ORDER BY ID")
                + "<Report name='sheet1'>" + sheet + "</Report></WorkBook>"));
        return (ElementCase) book.execute(parameters, ActorFactory.getActor("page")).getReport(0);
    }

    private static List<String> row(ElementCase ec, int row) {
        List<String> values = new ArrayList<String>();
        for (int c = 0; c < ec.getColumnCount(); c++) {
            CellElement cell = ec.getCellElement(c, row);
            // An empty cell and a cell holding a null value both print as null.
            values.add(cell == null ? null : String.valueOf(cell.getValue()));
        }
        return values;
    }

    @Test
    public void crossTabSummarizesTheRowsOfBothParents() throws Exception {
        ElementCase ec = execute(cells(
                cell(1, 0, column("SALE_YEAR", mode(FunctionGrouper.GROUPING_MODE)), CellExpandAttr.LEFT_TO_RIGHT),
                cell(0, 1, column("REGION", mode(FunctionGrouper.GROUPING_MODE)), CellExpandAttr.TOP_TO_BOTTOM),
                cell(1, 1, column("AMOUNT", SUM), CellExpandAttr.NONE),
                cell(0, 2, "<O t='S'>Total</O>", CellExpandAttr.NONE),
                cell(1, 2, column("AMOUNT", SUM), CellExpandAttr.NONE)));
        // A1 is the empty corner above the regions and left of the years.
        assertEquals("[null, 2023, 2024]", row(ec, 0).toString());
        assertEquals("[East, 460.50, 245.00]", row(ec, 1).toString());
        assertEquals("[West, 640.25, 80.00]", row(ec, 2).toString());
        assertEquals("[North, 60.00, 473.75]", row(ec, 3).toString());
        assertEquals("[South, 142.00, 88.50]", row(ec, 4).toString());
        // the total row has only the year above it
        assertEquals("[Total, 1302.75, 887.25]", row(ec, 5).toString());
    }

    @Test
    public void dataColumnConditionOrderSelectionAndResult() throws Exception {
        // order='2' sorts the groups descending. The result formula upper-cases the value shown,
        // but the grouping still uses the stored value.
        String regions = column("REGION", mode(FunctionGrouper.GROUPING_MODE) + "<Complex order='2'/><Result>=UPPER($$$)</Result>");
        String products = column("PRODUCT", mode(FunctionGrouper.LIST_MODE)
                + "<Condition class='" + FormulaCondition.class.getName() + "'><Formula>AMOUNT > 100</Formula></Condition>"
                + "<SelectCount type='" + FilterTypeEnum.TOP.getValue() + "' count='1'/>");
        ElementCase ec = execute(cells(cell(0, 0, regions, CellExpandAttr.TOP_TO_BOTTOM), cell(1, 0, products, CellExpandAttr.TOP_TO_BOTTOM)));
        // descending by region; the first product over 100 of each (North's Bread sold 60)
        assertEquals("[WEST, Coffee]", row(ec, 0).toString());
        assertEquals("[SOUTH, Tea]", row(ec, 1).toString());
        assertEquals("[NORTH, Cheese]", row(ec, 2).toString());
        assertEquals("[EAST, Tea]", row(ec, 3).toString());
        // That gives one row per region, since each keeps a single product.
        assertEquals(4, ec.getRowCount());
    }

    @Test
    public void expandedCellsSortedByTheirFormulaTakeTheirChildrenAlong() throws Exception {
        ElementCase ec = execute(cells(
                // regions (down) by their total amount, highest first
                cell(0, 0, column("REGION", mode(FunctionGrouper.GROUPING_MODE)), "<Expand dir='0' order='2'><SortFormula>=B1</SortFormula></Expand>"),
                cell(1, 0, column("AMOUNT", SUM), CellExpandAttr.NONE),
                cell(2, 0, column("PRODUCT", mode(FunctionGrouper.LIST_MODE)), CellExpandAttr.TOP_TO_BOTTOM)));
        assertEquals("[West, 720.25, Coffee]", row(ec, 0).toString());
        assertEquals("[East, 705.50, Tea]", row(ec, 3).toString());
        assertEquals("[North, 533.75, Bread]", row(ec, 7).toString());
        assertEquals("[South, 230.50, Tea]", row(ec, 10).toString());
        // South's second product moves with its region. The region and its sum show only on the
        // group's first row.
        assertEquals("[null, null, Bread]", row(ec, 11).toString());
    }

    @Test
    public void conditionTellsAParameterFromTheColumnOfTheSameName() throws Exception {
        String products = column("PRODUCT", mode(FunctionGrouper.LIST_MODE)
                + "<Condition class='" + FormulaCondition.class.getName() + "'><Formula>REGION = $region</Formula></Condition>");
        // $region is the parameter, while REGION on the left is the data set's column of that
        // name.
        ElementCase ec = execute(cells(cell(0, 0, products, CellExpandAttr.TOP_TO_BOTTOM)), Collections.singletonMap("region", "West"));
        // West has three sales, so there are three rows.
        assertEquals(3, ec.getRowCount());
        assertEquals("[Coffee]", row(ec, 0).toString());
        assertEquals("[Tea]", row(ec, 2).toString());
    }

    @Test
    public void formulasFollowTheCellsTheyReferTo() throws Exception {
        // not expanding, with the region cell A1 as left parent instead of the default one
        String regionParent = "<Expand dir='2' leftParentDefault='false' left='A1'/>";
        ElementCase ec = execute(cells(
                cell(0, 0, column("REGION", mode(FunctionGrouper.GROUPING_MODE)), CellExpandAttr.TOP_TO_BOTTOM),
                cell(1, 0, column("AMOUNT", mode(FunctionGrouper.LIST_MODE)), CellExpandAttr.TOP_TO_BOTTOM),
                // per amount: its double; per region: the amounts of that region only
                cell(2, 0, formula("=B1 * 2"), CellExpandAttr.NONE),
                cell(3, 0, formula("=UNIQUEARRAY(B1)"), regionParent),
                // a data set function in a cell takes the rows of that cell's parents
                cell(4, 0, formula("=sales.xgroup(PRODUCT)"), regionParent)));
        // The doubled amount is a plain double, so 120.00 * 2 prints as 240.0.
        assertEquals("[East, 120.00, 240.0, 120.00,340.50,95.00,150.00, Tea,Coffee,Bread]", row(ec, 0).toString());
        assertEquals("[null, 340.50, 681.0, null, null]", row(ec, 1).toString());
        assertEquals("[South, 142.00, 284.0, 142.00,88.50, Tea,Bread]", row(ec, 10).toString());
        // D1 spans the four rows of East's amounts.
        assertEquals(4, ec.getCellElement(3, 0).getRowSpan());
    }

    @Test
    public void chartCellGetsThePainterOfItsChartInItsContext() throws Exception {
        // columns B and C 120 and 80 pixels wide, A of the default width
        ElementCase ec = execute("<ColumnWidth>," + FU.valueOfPix(120, 96).toFU() + "," + FU.valueOfPix(80, 96).toFU() + "</ColumnWidth>" + cells(
                cell(0, 0, column("REGION", mode(FunctionGrouper.GROUPING_MODE)), CellExpandAttr.TOP_TO_BOTTOM),
                "<C c='1' r='0' cs='2'><O t='XMLable' class='" + PlainChartCollection.class.getName() + "'>"
                        + "<PlainChart title='Amounts' formula='=sales.xselect(AMOUNT)'/></O><Expand dir='2'/></C>"));
        // the engine computes the painter (of the plain chart stand-in in stubs/) over the rows of
        // the cell's region, as wide as the columns the cell spans
        PlainChartPainter south = (PlainChartPainter) ec.getCellValue(1, 3);
        assertEquals("142.00,88.50", String.valueOf(south.getValues()));
        // 120 + 80 pixels: the cell spans columns B and C.
        assertEquals(200, south.getWidth());
    }

    @Test
    public void formElementCaseReferredToRunsFirst() throws Exception {
        Form form = new Form();
        // the case that refers to the other comes first in the form
        form.readStream(xml("<Form>" + sales("SELECT REGION FROM SALES ORDER BY ID")
                + "<Layout class='" + WAbsoluteLayout.class.getName() + "'>"
                + editor("report1", cell(0, 0, formula("=report0.A1"), CellExpandAttr.NONE))
                + editor("report0", cell(0, 0, column("REGION", mode(FunctionGrouper.GROUPING_MODE)), CellExpandAttr.TOP_TO_BOTTOM))
                + "</Layout></Form>"));
        ElementCaseEditorProvider[] editors = form.getElementCases();
        for (ElementCaseEditorProvider editor : editors) {
            // Each case needs the form as its data source to find the "sales" data set.
            editor.getElementCase().setTabledataSource(form);
        }
        FormElementCase summary = (FormElementCase) editors[0].getElementCase();
        // editors[0] is report1. Its result book still holds report0 computed, since report1's
        // formula refers to it.
        ResultWorkBook book = (ResultWorkBook) summary.getResultBook(new HashMap());
        assertEquals("report1", book.getReportName(0));
        // report0.A1 gives all four regions of the expanded cell, joined by commas.
        assertEquals("East,West,North,South", String.valueOf(((ElementCase) book.getReport(0)).getCellValue(0, 0)));
        assertEquals("[West]", row((ElementCase) book.getReport(1), 1).toString());
    }

    /**
     * An element case widget ("Widget" of a form layout) of the name and the cells.
     */
    private static String editor(String name, String... content) {
        return "<Widget class='" + ElementCaseEditor.class.getName() + "'><WidgetName name='" + name + "'/><FormElementCase>"
                + cells(content) + "</FormElementCase></Widget>";
    }
}
