package com.fr.report;

import com.fr.base.BaseFormula;
import com.fr.base.DynamicUnitList;
import com.fr.base.ResultFormula;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.awt.Point;
import java.util.Iterator;

/**
 * Helpers on the sizes and cells of element cases.
 */
public class ReportHelper {

    private ReportHelper() {
    }

    /**
     * The column widths of the case.
     */
    public static DynamicUnitList getColumnWidthList(ElementCase ec) {
        return ec.getColumnWidthList_DEC();
    }

    /**
     * The row heights of the case.
     */
    public static DynamicUnitList getRowHeightList(ElementCase ec) {
        return ec.getRowHeightList_DEC();
    }

    /**
     * A new list of the widths of the columns of the case, read one by one.
     */
    public static DynamicUnitList createColumnWidthList(ElementCase ec) {
        int count = ec.getColumnCount();
        // The list is built from the size at index count, one past the last used column, and then
        // filled for 0 to count - 1.
        DynamicUnitList list = new DynamicUnitList(ec.getColumnWidth(count), 0);
        for (int i = 0; i < count; i++) {
            list.set(i, ec.getColumnWidth(i));
        }
        return list;
    }

    /**
     * A new list of the heights of the rows of the case, read one by one.
     */
    public static DynamicUnitList createRowHeightList(ElementCase ec) {
        int count = ec.getRowCount();
        DynamicUnitList list = new DynamicUnitList(ec.getRowHeight(count), 0);
        for (int i = 0; i < count; i++) {
            list.set(i, ec.getRowHeight(i));
        }
        return list;
    }

    /**
     * The width of all the columns that hold cells.
     */
    public static UNIT getTotalColumnWidth(ElementCase ec) {
        long sum = 0;
        for (int i = 0, count = ec.getColumnCount(); i < count; i++) {
            // Summed as a long in FU, so the widths of a very wide sheet cannot overflow an int.
            sum += ec.getColumnWidth(i).toFU();
        }
        return FU.getInstance(sum);
    }

    /**
     * The height of all the rows that hold cells.
     */
    public static UNIT getTotalRowHeight(ElementCase ec) {
        long sum = 0;
        for (int i = 0, count = ec.getRowCount(); i < count; i++) {
            sum += ec.getRowHeight(i).toFU();
        }
        return FU.getInstance(sum);
    }

    /**
     * Where the float element ends: element 0 is a Point of the last column (x) and row (y) it
     * covers.
     */
    public static Object[] calculateLastColumnAndRowOfFloatElement(ElementCase ec, FloatElement fe) {
        // The right and bottom edges of the element, in FU from the top left of the case.
        long right = fe.getLeftDistance().toFU() + fe.getWidth().toFU();
        long bottom = fe.getTopDistance().toFU() + fe.getHeight().toFU();
        DynamicUnitList widths = ec.getColumnWidthList_DEC();
        DynamicUnitList heights = ec.getRowHeightList_DEC();
        return new Object[]{new Point(lastIndex(widths, right), lastIndex(heights, bottom))};
    }

    /**
     * The index of the column (row) in which the offset falls.
     */
    private static int lastIndex(DynamicUnitList sizes, long offset) {
        // Returns the first index whose running total reaches the offset. With widths 10, 20, 30,
        // offset 25 gives 1 (10 + 20 = 30 >= 25).
        long sum = 0;
        int i = 0;
        while (true) {
            long size = sizes.get(i).toFU();
            if (size <= 0 && i >= sizes.size()) {
                // only empty sizes remain: the offset cannot be reached
                return i;
            }
            sum += size;
            // Because the test is >=, an edge on a boundary belongs to the column before it:
            // offset 30 above still gives 1, and offset 0 gives 0.
            if (sum >= offset) {
                return i;
            }
            i++;
        }
    }

    /**
     * Forgets the results of the formulas of the case, so they are calculated again; a result
     * marked as calculated (see ResultFormula.setExecuted) stays.
     */
    public static void clearFormulaResult(ElementCase ec) {
        Iterator it = ec.cellIterator();
        while (it.hasNext()) {
            // Every cell value is passed on; the overload leaves non-formula values untouched.
            clearFormulaResult(((CellElement) it.next()).getValue());
        }
    }

    /**
     * Forgets the result of a formula value, but for a result marked as calculated.
     */
    public static void clearFormulaResult(Object value) {
        // Only the result is cleared; the formula stays. Null and non-formula values fail the
        // instanceof test and are left alone.
        if (value instanceof BaseFormula && !(value instanceof ResultFormula && ((ResultFormula) value).isExecuted())) {
            ((BaseFormula) value).setResult(null);
        }
    }
}
