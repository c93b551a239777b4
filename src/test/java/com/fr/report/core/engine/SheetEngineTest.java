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
import com.fr.form.ui.container.WAbsoluteLayout;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FilterTypeEnum;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.cell.cellattr.core.group.SelectCount;
import com.fr.report.cell.cellattr.core.group.SummaryGrouper;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.worksheet.FormElementCase;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ActorFactory;
import com.fr.stable.unit.FU;
import com.fr.web.ServerTestSupport;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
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
        serverEnv = ServerTestSupport.useCopyOfWebInf(new File("target/engine-web-inf"));
    }

    @AfterClass
    public static void restoreEnv() {
        if (serverEnv != null) {
            FRContext.setCurrentEnv(serverEnv);
        }
    }

    private static DSColumn column(String name, RecordGrouper grouper) {
        DSColumn column = new DSColumn();
        column.setDSName("sales");
        column.setColumnName(name);
        column.setGrouper(grouper);
        return column;
    }

    private static RecordGrouper mode(int divideMode) {
        FunctionGrouper grouper = new FunctionGrouper();
        grouper.setDivideMode(divideMode);
        return grouper;
    }

    private static DefaultTemplateCellElement cell(int c, int r, Object value, byte direction) {
        DefaultTemplateCellElement cell = new DefaultTemplateCellElement(c, r, value);
        CellExpandAttr attr = new CellExpandAttr();
        attr.setDirection(direction);
        cell.setCellExpandAttr(attr);
        return cell;
    }

    private static ElementCase execute(WorkSheet sheet) {
        return execute(sheet, new HashMap());
    }

    private static ElementCase execute(WorkSheet sheet, Map parameters) {
        WorkBook book = new WorkBook();
        book.putTableData("sales", new DBTableData(new NameDatabaseConnection("FRDemo"),
                "SELECT REGION, PRODUCT, SALE_YEAR, AMOUNT FROM SALES ORDER BY ID"));
        book.addReport("sheet1", sheet);
        return (ElementCase) book.execute(parameters, ActorFactory.getActor("page")).getReport(0);
    }

    private static List<String> row(ElementCase ec, int row) {
        List<String> values = new ArrayList<String>();
        for (int c = 0; c < ec.getColumnCount(); c++) {
            CellElement cell = ec.getCellElement(c, row);
            values.add(cell == null ? null : String.valueOf(cell.getValue()));
        }
        return values;
    }

    @Test
    public void crossTabSummarizesTheRowsOfBothParents() {
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(cell(1, 0, column("SALE_YEAR", mode(FunctionGrouper.GROUPING_MODE)), CellExpandAttr.LEFT_TO_RIGHT));
        sheet.addCellElement(cell(0, 1, column("REGION", mode(FunctionGrouper.GROUPING_MODE)), CellExpandAttr.TOP_TO_BOTTOM));
        sheet.addCellElement(cell(1, 1, column("AMOUNT", new SummaryGrouper()), CellExpandAttr.NONE));
        sheet.addCellElement(cell(0, 2, "Total", CellExpandAttr.NONE));
        sheet.addCellElement(cell(1, 2, column("AMOUNT", new SummaryGrouper()), CellExpandAttr.NONE));
        ElementCase ec = execute(sheet);
        assertEquals("[null, 2023, 2024]", row(ec, 0).toString());
        assertEquals("[East, 460.50, 245.00]", row(ec, 1).toString());
        assertEquals("[West, 640.25, 80.00]", row(ec, 2).toString());
        assertEquals("[North, 60.00, 473.75]", row(ec, 3).toString());
        assertEquals("[South, 142.00, 88.50]", row(ec, 4).toString());
        // the total row has only the year above it
        assertEquals("[Total, 1302.75, 887.25]", row(ec, 5).toString());
    }

    @Test
    public void dataColumnConditionOrderSelectionAndResult() {
        DSColumn regions = column("REGION", mode(FunctionGrouper.GROUPING_MODE));
        regions.setOrder(2);
        regions.setResult("=UPPER($$$)");
        DSColumn products = column("PRODUCT", mode(FunctionGrouper.LIST_MODE));
        products.setCondition(new FormulaCondition("AMOUNT > 100"));
        SelectCount first = new SelectCount();
        first.setType(FilterTypeEnum.TOP.getValue());
        first.setFormulaCount("1");
        products.setSelectCount(first);
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(cell(0, 0, regions, CellExpandAttr.TOP_TO_BOTTOM));
        sheet.addCellElement(cell(1, 0, products, CellExpandAttr.TOP_TO_BOTTOM));
        ElementCase ec = execute(sheet);
        // descending by region; the first product over 100 of each (North's Bread sold 60)
        assertEquals("[WEST, Coffee]", row(ec, 0).toString());
        assertEquals("[SOUTH, Tea]", row(ec, 1).toString());
        assertEquals("[NORTH, Cheese]", row(ec, 2).toString());
        assertEquals("[EAST, Tea]", row(ec, 3).toString());
        assertEquals(4, ec.getRowCount());
    }

    @Test
    public void expandedCellsSortedByTheirFormulaTakeTheirChildrenAlong() {
        WorkSheet sheet = new WorkSheet();
        DefaultTemplateCellElement regions = cell(0, 0, column("REGION", mode(FunctionGrouper.GROUPING_MODE)), CellExpandAttr.TOP_TO_BOTTOM);
        // regions by their total amount, highest first
        regions.getCellExpandAttr().setSortFormula("=B1");
        regions.getCellExpandAttr().setOrder(2);
        sheet.addCellElement(regions);
        sheet.addCellElement(cell(1, 0, column("AMOUNT", new SummaryGrouper()), CellExpandAttr.NONE));
        sheet.addCellElement(cell(2, 0, column("PRODUCT", mode(FunctionGrouper.LIST_MODE)), CellExpandAttr.TOP_TO_BOTTOM));
        ElementCase ec = execute(sheet);
        assertEquals("[West, 720.25, Coffee]", row(ec, 0).toString());
        assertEquals("[East, 705.50, Tea]", row(ec, 3).toString());
        assertEquals("[North, 533.75, Bread]", row(ec, 7).toString());
        assertEquals("[South, 230.50, Tea]", row(ec, 10).toString());
        assertEquals("[null, null, Bread]", row(ec, 11).toString());
    }

    @Test
    public void conditionTellsAParameterFromTheColumnOfTheSameName() {
        DSColumn products = column("PRODUCT", mode(FunctionGrouper.LIST_MODE));
        products.setCondition(new FormulaCondition("REGION = $region"));
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(cell(0, 0, products, CellExpandAttr.TOP_TO_BOTTOM));
        ElementCase ec = execute(sheet, Collections.singletonMap("region", "West"));
        assertEquals(3, ec.getRowCount());
        assertEquals("[Coffee]", row(ec, 0).toString());
        assertEquals("[Tea]", row(ec, 2).toString());
    }

    @Test
    public void formulasFollowTheCellsTheyReferTo() {
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(cell(0, 0, column("REGION", mode(FunctionGrouper.GROUPING_MODE)), CellExpandAttr.TOP_TO_BOTTOM));
        sheet.addCellElement(cell(1, 0, column("AMOUNT", mode(FunctionGrouper.LIST_MODE)), CellExpandAttr.TOP_TO_BOTTOM));
        // per amount: its double; per region: the amounts of that region only
        sheet.addCellElement(cell(2, 0, new Formula("=B1 * 2"), CellExpandAttr.NONE));
        DefaultTemplateCellElement perRegion = cell(3, 0, new Formula("=UNIQUEARRAY(B1)"), CellExpandAttr.NONE);
        perRegion.getCellExpandAttr().setLeftParentDefault(false);
        perRegion.getCellExpandAttr().setLeftParentColumnRow(com.fr.stable.ColumnRow.valueOf(0, 0));
        sheet.addCellElement(perRegion);
        // a data set function in a cell takes the rows of that cell's parents
        DefaultTemplateCellElement products = cell(4, 0, new Formula("=sales.xgroup(PRODUCT)"), CellExpandAttr.NONE);
        products.getCellExpandAttr().setLeftParentDefault(false);
        products.getCellExpandAttr().setLeftParentColumnRow(com.fr.stable.ColumnRow.valueOf(0, 0));
        sheet.addCellElement(products);
        ElementCase ec = execute(sheet);
        assertEquals("[East, 120.00, 240.0, 120.00,340.50,95.00,150.00, Tea,Coffee,Bread]", row(ec, 0).toString());
        assertEquals("[null, 340.50, 681.0, null, null]", row(ec, 1).toString());
        assertEquals("[South, 142.00, 284.0, 142.00,88.50, Tea,Bread]", row(ec, 10).toString());
        assertEquals(4, ec.getCellElement(3, 0).getRowSpan());
    }

    @Test
    public void chartCellGetsThePainterOfItsChartInItsContext() {
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(cell(0, 0, column("REGION", mode(FunctionGrouper.GROUPING_MODE)), CellExpandAttr.TOP_TO_BOTTOM));
        DefaultTemplateCellElement chart = cell(1, 0, new PlainChartCollection("Amounts", "=sales.xselect(AMOUNT)"), CellExpandAttr.NONE);
        chart.setColumnSpan(2);
        sheet.addCellElement(chart);
        sheet.setColumnWidth(1, FU.valueOfPix(120, 96));
        sheet.setColumnWidth(2, FU.valueOfPix(80, 96));
        ElementCase ec = execute(sheet);
        // the engine computes the painter (of the plain chart stand-in in stubs/) over the rows of
        // the cell's region, as wide as the columns the cell spans
        PlainChartPainter south = (PlainChartPainter) ec.getCellValue(1, 3);
        assertEquals("142.00,88.50", String.valueOf(south.getValues()));
        assertEquals(200, south.getWidth());
    }

    @Test
    public void formElementCaseReferredToRunsFirst() {
        Form form = new Form();
        form.putTableData("sales", new DBTableData(new NameDatabaseConnection("FRDemo"), "SELECT REGION FROM SALES ORDER BY ID"));
        WAbsoluteLayout layout = new WAbsoluteLayout();
        form.setContainer(layout);
        FormElementCase regions = new FormElementCase();
        regions.addCellElement(cell(0, 0, column("REGION", mode(FunctionGrouper.GROUPING_MODE)), CellExpandAttr.TOP_TO_BOTTOM));
        FormElementCase summary = new FormElementCase();
        summary.addCellElement(cell(0, 0, new Formula("=report0.A1"), CellExpandAttr.NONE));
        // the case that refers to the other comes first in the form
        layout.addWidget(editor("report1", summary, form));
        layout.addWidget(editor("report0", regions, form));
        ResultWorkBook book = (ResultWorkBook) summary.getResultBook(new HashMap());
        assertEquals("report1", book.getReportName(0));
        assertEquals("East,West,North,South", String.valueOf(((ElementCase) book.getReport(0)).getCellValue(0, 0)));
        assertEquals("[West]", row((ElementCase) book.getReport(1), 1).toString());
    }

    private static ElementCaseEditor editor(String name, FormElementCase elementCase, Form form) {
        elementCase.setTabledataSource(form);
        ElementCaseEditor editor = new ElementCaseEditor(elementCase);
        editor.setWidgetName(name);
        return editor;
    }
}
