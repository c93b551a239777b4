package com.fr.report.worksheet;

import com.fr.base.BaseFormula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.cache.list.IntList;
import com.fr.main.FineBook;
import com.fr.report.cell.CellElement;
import com.fr.report.core.reserve.RelationElem;
import com.fr.report.report.AnalyReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.TreeHTMLStreamWriter;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.output.html.chwriter.CellHtmlWriter;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A calculated sheet shown for analysis: its boxes can be filtered in the browser.
 */
public class AnalysisRWorkSheet extends AbstractResECWorkSheet implements AnalyReport {

    /**
     * Keyed by the template position of the box. One filter is kept per box, and adding again
     * replaces it.
     */
    private Map<ColumnRow, FilterInfo> filterInfoMap = new HashMap<ColumnRow, FilterInfo>();
    // per row (column), how many filters hide it; null before any filter
    private int[] rowFilterMarks;
    private int[] columnFilterMarks;

    public AnalysisRWorkSheet() {
    }

    /**
     * The filter of the box whose template cell is at the given place; null when not filtered.
     */
    public FilterInfo getFilterInfo(ColumnRow columnRow) {
        return filterInfoMap.get(columnRow);
    }

    public void addFilterInfo(ColumnRow columnRow, FilterInfo info) {
        filterInfoMap.put(columnRow, info);
    }

    public int[] getRowFilterMarks() {
        return rowFilterMarks;
    }

    public void setRowFilterMarks(int[] rowFilterMarks) {
        this.rowFilterMarks = rowFilterMarks;
    }

    public int[] getColumnFilterMarks() {
        return columnFilterMarks;
    }

    public void setColumnFilterMarks(int[] columnFilterMarks) {
        this.columnFilterMarks = columnFilterMarks;
    }

    /**
     * Calculates the formulas of the sheet again after a filter changed; returns the indexes of
     * the sheets to show again.
     */
    public IntList recalculate4Filter(Map parameters, AnalysisRWorkSheet sheet) {
        // The sheet passed in is evaluated, not this one. With all set to false, only formulas
        // with no result are calculated.
        List changed = sheet.recalculate(sheet, parameters, false);
        IntList list = new IntList();
        // the filtered sheet shows again, and each sheet whose formula results changed
        list.add(sheetIndex(sheet));
        for (int i = 0; i < changed.size(); i++) {
            int sheetIndex = ((RelationElem) changed.get(i)).getSheetIndex();
            if (!list.contain(sheetIndex)) {
                list.add(sheetIndex);
            }
        }
        return list;
    }

    /**
     * Calculates again the formulas of the given cells.
     */
    public void recalculateSpecialCells(Map parameters, Iterator cells) {
        List<CellElement> list = new ArrayList<CellElement>();
        while (cells.hasNext()) {
            CellElement ce = (CellElement) cells.next();
            if (ce.getValue() instanceof BaseFormula) {
                ((BaseFormula) ce.getValue()).setResult(null);
            }
            // Cells without a formula are passed on too; recalculate ignores them.
            list.add(ce);
        }
        Calculator c = Calculator.createCalculator();
        c.setAttribute(FineBook.KEY, getBook());
        c.pushNameSpace(ParameterMapNameSpace.create(parameters == null ? new HashMap() : parameters));
        recalculate(this, c, parameters, list.iterator(), false);
    }

    public void writeHtml(Tag container, TreeHTMLStreamWriter writer, CellHtmlWriter cellWriter, int reportIndex, Repository repo) {
        PrintWriter pw = writer.getWriter();
        container.writeBegin(pw);
        Tag floats = new Tag("div");
        // Floating elements are placed from the origin. The div gets 5px more than their extent,
        // for example 200 by 100 gives 205px by 105px.
        int[] size = ReportHTMLWriterUtils.writeFloatElement(floatIterator(), 0, 0, floats, 0, 0, repo);
        floats.css("width", size[0] + 5 + "px").css("height", size[1] + 5 + "px");
        floats.writeBegin(pw);
        // The cells are written inside the float div, before its floating children, so the floats
        // come after the cells in the html.
        writer.writeReportToHtml(new WebElementReportCase(this, repo), reportIndex, cellWriter, repo, "");
        floats.writeAllSubTag(pw);
        floats.writeEnd(pw);
        container.writeAllSubTag(pw);
        container.writeEnd(pw);
    }

    public Object clone() throws CloneNotSupportedException {
        AnalysisRWorkSheet cloned = (AnalysisRWorkSheet) super.clone();
        cloned.filterInfoMap = new HashMap<ColumnRow, FilterInfo>(filterInfoMap);
        // The mark arrays are copied, so filtering the copy leaves the original marks alone; null
        // stays null. The FilterInfo objects are shared.
        cloned.rowFilterMarks = rowFilterMarks == null ? null : rowFilterMarks.clone();
        cloned.columnFilterMarks = columnFilterMarks == null ? null : columnFilterMarks.clone();
        return cloned;
    }
}
