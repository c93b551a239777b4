package com.fr.report.worksheet;

import com.fr.base.BaseFormula;
import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.page.generator.PaginateReportPageGenerator;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.core.ReportHF;
import com.fr.report.core.reserve.RelationElem;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.AbstractECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.stable.ReportSettings;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base of the calculated element case sheets: the result book, the page settings, headers and
 * footers, the mapping of result rows and columns to the template, paging and the recalculation
 * of formulas.
 */
public abstract class AbstractResECWorkSheet extends AbstractECReport implements ResultECReport {

    private ResultWorkBook resultWorkBook;
    /**
     * Null means the shared default settings, which getReportSettings returns in its place.
     */
    private ReportSettingsProvider reportSettings;
    private Map<Integer, ReportHF> headers = new HashMap<Integer, ReportHF>();
    private Map<Integer, ReportHF> footers = new HashMap<Integer, ReportHF>();
    /**
     * Never null: the setters turn null into an empty array.
     */
    private int[] rowMappingArray = new int[0];
    private int[] columnMappingArray = new int[0];

    protected AbstractResECWorkSheet() {
    }

    protected CellElement createDefaultCellElementCase() {
        return new DefaultPageCellElement();
    }

    public FineBook getBook() {
        return resultWorkBook;
    }

    public ResultWorkBook getResultWorkBook() {
        return resultWorkBook;
    }

    public void setResultWorkBook(ResultWorkBook book) {
        this.resultWorkBook = book;
    }

    public ResultCellElement getResultCellElement(int column, int row) {
        CellElement ce = getCellElement(column, row);
        // Null both when there is no cell here and when the cell is not a result cell.
        return ce instanceof ResultCellElement ? (ResultCellElement) ce : null;
    }

    public ReportSettingsProvider getReportSettings() {
        return reportSettings == null ? ReportSettings.DEFAULTSETTINGS : reportSettings;
    }

    public void setReportSettings(ReportSettingsProvider reportSettings) {
        this.reportSettings = reportSettings;
    }

    public ReportHFProvider getHeader(int scope) {
        // Null when no header is set for the scope.
        return headers.get(scope);
    }

    public void setHeader(int scope, ReportHF header) {
        headers.put(scope, header);
    }

    public ReportHFProvider getFooter(int scope) {
        return footers.get(scope);
    }

    public void setFooter(int scope, ReportHF footer) {
        footers.put(scope, footer);
    }

    public Iterator iteratorOfElementCase() {
        List<ElementCase> list = new ArrayList<ElementCase>();
        // The sheet is its own and only element case.
        list.add(this);
        return list.iterator();
    }

    public int[] getRowMappingArray() {
        return rowMappingArray;
    }

    public void setRowMappingArray(int[] rowMappingArray) {
        this.rowMappingArray = rowMappingArray == null ? new int[0] : rowMappingArray;
    }

    public int[] getColumnMappingArray() {
        return columnMappingArray;
    }

    public void setColumnMappingArray(int[] columnMappingArray) {
        this.columnMappingArray = columnMappingArray == null ? new int[0] : columnMappingArray;
    }

    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
        return generateReportPageSet(this, paperSetting);
    }

    /**
     * The pages of a result sheet on the paper (the paper of the sheet when none is given).
     */
    protected PageSetProvider generateReportPageSet(ResultECReport report, PaperSettingProvider paperSetting) {
        // A null paper falls back to the paper of the settings of the sheet, which are never null.
        PaperSettingProvider paper = paperSetting == null ? report.getReportSettings().getPaperSetting() : paperSetting;
        return new PaginateReportPageGenerator(report, paper).generateReportPageSet();
    }

    public ResultECReport processWidgetAsImage(ResultECReport report) {
        return report;
    }

    /**
     * Only the fit plugin shrinks sheets to their paper; a plain sheet keeps its sizes.
     */
    public void shrinkToFitPaper(Calculator c) {
    }

    /**
     * Calculates again all the formulas of the cells.
     */
    public void recalculateCellCase() {
        // With all set to true, every formula result is cleared first, so each formula is
        // evaluated again.
        recalculate(this, new HashMap(), true);
    }

    public void recalculate(Report report, Map parameters) {
        recalculate(report, parameters, false);
    }

    /**
     * Calculates the formulas of the sheet again (see the recalculate of the cells); the cells whose
     * result changed.
     */
    public List recalculate(Report report, Map parameters, boolean all) {
        ReportHelper.clearFormulaResult(this);
        Calculator c = Calculator.createCalculator();
        c.setAttribute(FineBook.KEY, getBook());
        // Null parameters become an empty map, so the parameter name space is always pushed.
        c.pushNameSpace(ParameterMapNameSpace.create(parameters == null ? new HashMap() : parameters));
        return recalculate(this, c, parameters, cellIterator(), all);
    }

    /**
     * Evaluates the formulas of the given cells of the sheet, a cell reference reading the
     * (calculated) value of the cell of the sheet: all of them when all is true (but for results
     * marked as calculated), else those whose result is not known. Answers the cells whose result changed, as RelationElems of the sheet.
     */
    protected List recalculate(ResultECReport report, Calculator c, Map parameters, Iterator cells, boolean all) {
        // These two lists run in parallel: entry i of oldResults is the result the cell at entry i
        // of formulaCells held before evaluation.
        List formulaCells = new ArrayList();
        List oldResults = new ArrayList();
        while (cells.hasNext()) {
            CellElement ce = (CellElement) cells.next();
            if (ce.getValue() instanceof BaseFormula) {
                BaseFormula formula = (BaseFormula) ce.getValue();
                formulaCells.add(ce);
                oldResults.add(formula.getResult());
                // evaluate skips any formula that already has a result, so clearing it here is
                // what forces the formula to run again.
                if (all) {
                    ReportHelper.clearFormulaResult(formula);
                }
            }
        }
        c.setAttribute(Report.KEY, report);
        c.setAttribute(ElementCase.KEY, report);
        SheetCellNameSpace ns = new SheetCellNameSpace(report);
        // The name space is removed in the finally, so the caller's calculator is left without it
        // even when evaluation throws.
        c.pushNameSpace(ns);
        try {
            for (int i = 0; i < formulaCells.size(); i++) {
                // Cells are taken in iterator order. A referenced cell that is not yet calculated
                // is evaluated on demand through getVariable.
                ns.evaluate((CellElement) formulaCells.get(i), c);
            }
        } finally {
            c.removeNameSpace(ns);
        }
        // The index is looked up once and is shared by every RelationElem returned.
        int index = sheetIndex(report);
        List changed = new ArrayList();
        for (int i = 0; i < formulaCells.size(); i++) {
            CellElement ce = (CellElement) formulaCells.get(i);
            if (!ComparatorUtils.equals(oldResults.get(i), ((BaseFormula) ce.getValue()).getResult())) {
                changed.add(new RelationElem(index, ce));
            }
        }
        return changed;
    }

    /**
     * The index of the sheet in its result book (0 when it has none).
     */
    protected static int sheetIndex(ResultECReport report) {
        ResultWorkBook book = report.getResultWorkBook();
        // A sheet not found in its book gives -1, which Math.max turns into 0.
        return book == null ? 0 : Math.max(indexInBook(book, report), 0);
    }

    private static int indexInBook(ResultWorkBook book, ResultECReport report) {
        for (int i = 0, n = book.getReportCount(); i < n; i++) {
            // The match is by identity, not by equals.
            if (book.getResultReport(i) == report) {
                return i;
            }
        }
        return -1;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && ReportSettings.XML_TAG.equals(reader.getTagName())) {
            ReportSettings settings = new ReportSettings();
            reader.readXMLObject(settings);
            // Settings read here replace any settings held before.
            reportSettings = settings;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Only a concrete ReportSettings is written. Null or other providers write nothing, so a
        // sheet on the default settings saves none.
        if (reportSettings instanceof ReportSettings) {
            ((ReportSettings) reportSettings).writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractResECWorkSheet cloned = (AbstractResECWorkSheet) super.clone();
        // The maps are new, so setting a header on the clone leaves this sheet alone. The ReportHF
        // values themselves are shared.
        cloned.headers = new HashMap<Integer, ReportHF>(headers);
        cloned.footers = new HashMap<Integer, ReportHF>(footers);
        return cloned;
    }

    /**
     * Resolves the cell references of formulas to the values of the cells of a sheet, evaluating
     * the formulas met on the way.
     */
    private static class SheetCellNameSpace extends AbstractNameSpace {
        private final ResultECReport sheet;
        /**
         * The cells whose evaluation is under way. A cell that refers back to itself finds itself
         * here and is not entered again.
         */
        private final List<CellElement> evaluating = new ArrayList<CellElement>();

        SheetCellNameSpace(ResultECReport sheet) {
            this.sheet = sheet;
        }

        public Object getVariable(Object var, CalculatorProvider calculator) {
            if (!(var instanceof ColumnRowRange)) {
                // Only cell ranges are resolved here; any other variable gives null.
                return null;
            }
            ColumnRowRange range = (ColumnRowRange) var;
            ColumnRow from = range.getFrom().getTargetColumnRow();
            // A single cell reference has no end, so its start is used for both corners.
            ColumnRow to = range.getTo() == null ? from : range.getTo().getTargetColumnRow();
            int c1 = Math.min(from.column, to.column), c2 = Math.max(from.column, to.column);
            // The corners are put in order. For example, from (3,7) to (1,2) gives columns 1..3
            // and rows 2..7, so intersect(1, 2, 3, 6).
            int r1 = Math.min(from.row, to.row), r2 = Math.max(from.row, to.row);
            List values = new ArrayList();
            for (Iterator it = sheet.intersect(c1, r1, c2 - c1 + 1, r2 - r1 + 1); it.hasNext(); ) {
                CellElement ce = (CellElement) it.next();
                evaluate(ce, (Calculator) calculator);
                Object v = ce.getValue();
                values.add(v instanceof BaseFormula ? ((BaseFormula) v).getResult() : v);
            }
            if (values.isEmpty()) {
                // An empty range gives Primitive.NULL, unlike the plain null given for variables
                // that are not ranges.
                return Primitive.NULL;
            }
            // One cell gives its value alone; more cells give an FArray in the order intersect
            // returns them.
            return values.size() == 1 ? values.get(0) : new FArray(values);
        }

        void evaluate(CellElement ce, Calculator c) {
            Object v = ce.getValue();
            // A cell in a cycle is skipped here while its result is still null, so the formula
            // reading it gets null.
            if (!(v instanceof BaseFormula) || ((BaseFormula) v).getResult() != null || evaluating.contains(ce)) {
                return;
            }
            evaluating.add(ce);
            // The current cell is saved and restored in the finally, so a nested evaluation does
            // not move the caller's position.
            ColumnRow old = c.getCurrentFromColumnRow();
            c.setCurrentFromColumnRow(ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
            try {
                ((BaseFormula) v).setResult(((BaseFormula) v).evalValue(c));
            } catch (UtilEvalError e) {
                // A failed formula keeps a null result, so the next reference to it evaluates it
                // again.
                FRContext.getLogger().error(e.getMessage(), e);
            } finally {
                c.setCurrentFromColumnRow(old);
                evaluating.remove(ce);
            }
        }
    }
}
