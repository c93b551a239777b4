package com.fr.report.core;

import com.fr.base.BaseFormula;
import com.fr.general.FArray;
import com.fr.report.cell.CellElement;
import com.fr.report.core.engine.RangeHelper;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.script.ColumnRowRange;

import java.util.Iterator;

/**
 * 直接按位置从报表中取格子的值.
 */
public class SimpleColumnRowNameSpace {

    private SimpleColumnRowNameSpace() {
    }

    /**
     * 区域中格子的值: 没有格子为null, 一个格子为它的值, 多个为数组
     */
    public static Object resolveColumnRowRange(ColumnRowRange range, ElementCase ec) {
        int[] intervals = RangeHelper.intervals(range);
        // MAX_VALUE in the first interval is treated as no range, and null is returned.
        if (intervals[0] == Integer.MAX_VALUE || ec == null) {
            return null;
        }
        FArray array = new FArray();
        for (Iterator it = ec.intersect(intervals[0], intervals[1], intervals[2], intervals[3]); it.hasNext(); ) {
            Object v = ((CellElement) it.next()).getValue();
            // Formulas contribute their computed result, not the formula object.
            array.add(v instanceof BaseFormula ? ((BaseFormula) v).getResult() : v);
        }
        if (array.length() == 0) {
            return null;
        }
        // A single cell gives its bare value only when the range has no end; a range with an end
        // always gives an array.
        return array.length() == 1 && range.getTo() == null ? array.elementAt(0) : array;
    }
}
