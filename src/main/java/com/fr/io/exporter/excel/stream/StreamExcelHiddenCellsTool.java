package com.fr.io.exporter.excel.stream;

import com.fr.parser.ColumnRowLiteral;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 不导出隐藏行列时, 把公式中的单元格引用改成导出sheet中的位置:
 * 每个引用的行(列)减去它前面隐藏的行(列)数.
 */
public class StreamExcelHiddenCellsTool extends ExTool {

    private Set<Integer> rowHiddenList = new HashSet<Integer>();
    private Set<Integer> colHiddenList = new HashSet<Integer>();
    private Report report;
    // 个别单元格在导出sheet中的位置, 有时优先于按隐藏行列的计算
    private Map<ColumnRow, ColumnRow> hhMap;

    public void setRowHiddenList(Set<Integer> rowHiddenList) {
        this.rowHiddenList = rowHiddenList;
    }

    public void setColHiddenList(Set<Integer> colHiddenList) {
        this.colHiddenList = colHiddenList;
    }

    /**
     * @param report 导出的报表, 引用超出它的行列数时截到导出的最后一行(列)
     */
    public void setReport(Report report) {
        this.report = report;
    }

    /**
     * @param hhMap 原位置到导出位置的对照, 可为null
     */
    public void setHhMap(Map<ColumnRow, ColumnRow> hhMap) {
        this.hhMap = hhMap;
    }

    /**
     * The base class resolves the range first, and then both ends move to export positions. A
     * range with no end stays that way.
     */
    public ColumnRowRange exColumnRowRange(ColumnRow cellKey, ColumnRowRange range) {
        ColumnRowRange recorded = super.exColumnRowRange(cellKey, range);
        ColumnRowLiteral from = new ColumnRowLiteral(toExportPosition(recorded.getFrom().getTargetColumnRow()));
        ColumnRowLiteral to = recorded.getTo() == null ? null
                : new ColumnRowLiteral(toExportPosition(recorded.getTo().getTargetColumnRow()));
        return new ColumnRowRange(from, to);
    }

    private ColumnRow toExportPosition(ColumnRow cr) {
        // An entry in hhMap overrides the hidden-count shift and is not clamped.
        if (hhMap != null && hhMap.get(cr) != null) {
            return hhMap.get(cr);
        }
        // Only hidden indices strictly before the reference count. For example, column 5 with
        // columns 1 and 3 hidden becomes 3.
        int column = cr.getColumn() - countBefore(colHiddenList, cr.getColumn());
        int row = cr.getRow() - countBefore(rowHiddenList, cr.getRow());
        if (report instanceof ElementCase) {
            ElementCase ec = (ElementCase) report;
            // This applies only to an ElementCase and clamps to the last exported column or row.
            // For example, 10 columns with 2 hidden allows at most 7.
            column = Math.min(column, Math.max(0, ec.getColumnCount() - colHiddenList.size() - 1));
            row = Math.min(row, Math.max(0, ec.getRowCount() - rowHiddenList.size() - 1));
        }
        // The result is never negative.
        return ColumnRow.valueOf(Math.max(0, column), Math.max(0, row));
    }

    /**
     * This scans the whole hidden set for each reference.
     */
    private static int countBefore(Set<Integer> hidden, int index) {
        int count = 0;
        for (Integer h : hidden) {
            if (h < index) {
                count++;
            }
        }
        return count;
    }
}
