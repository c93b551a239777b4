package com.fr.report.core.engine;

import com.fr.stable.ColumnRow;
import com.fr.stable.script.ColumnRowRange;

/**
 * 格子区域的范围.
 */
public class RangeHelper {

    private RangeHelper() {
    }

    /**
     * {列, 行, 列数, 行数}; 区域不含任何格子时第一个为Integer.MAX_VALUE
     */
    public static int[] intervals(ColumnRowRange range) {
        ColumnRow from = range == null || range.getFrom() == null ? null : range.getFrom().getTargetColumnRow();
        // A range with no end stands for one cell, so to falls back to from.
        ColumnRow to = range == null || range.getTo() == null ? from : range.getTo().getTargetColumnRow();
        if (!ColumnRow.validate(from) || !ColumnRow.validate(to)) {
            // Missing or invalid ends give the empty marker with zero sizes.
            return new int[]{Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0};
        }
        int column = Math.min(from.column, to.column);
        int row = Math.min(from.row, to.row);
        // The order of the ends does not matter. Example: from (4,1) and to (2,3) give {2, 1, 3,
        // 3}.
        return new int[]{column, row, Math.abs(to.column - from.column) + 1, Math.abs(to.row - from.row) + 1};
    }
}
