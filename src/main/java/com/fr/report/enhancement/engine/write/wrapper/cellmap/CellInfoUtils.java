package com.fr.report.enhancement.engine.write.wrapper.cellmap;

import com.fr.report.cell.WriteCellElement;
import com.fr.report.enhancement.engine.write.wrapper.dimension.ReportCaseDimensionTool;
import com.fr.report.enhancement.engine.write.wrapper.dimension.WriteDimension;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteCellElementInfo;
import com.fr.report.enhancement.engine.write.wrapper.util.WriteDirection;
import com.fr.stable.ColumnRow;

/**
 * Helpers on the cell infos of a write sheet: ids, pixel boxes and looking cells up by place.
 */
public class CellInfoUtils {

    private CellInfoUtils() {
    }

    /**
     * The id of the cell: the name of its place, such as "B3".
     */
    public static String createCEId(WriteCellElement ce) {
        return ColumnRow.valueOf(ce.getColumn(), ce.getRow()).toString();
    }

    /**
     * Sets the pixel box of the cell in the sheet from its column, row and spans.
     */
    public static void calculateCEDimension(WriteCellElementInfo info, ReportCaseDimensionTool dimensionTool) {
        // The end is taken one past the last spanned column and row, so the box covers the whole
        // merge. E.g. column 2 with span 3 is measured from the start of column 2 to the start of
        // column 5. Positions past the sheet stop at its edge.
        int[] start = dimensionTool.getPixelPositionByColumnRow(info.getColumn(), info.getRow());
        int[] end = dimensionTool.getPixelPositionByColumnRow(info.getColumn() + Math.max(info.getColumnSpan(), 1),
                info.getRow() + Math.max(info.getRowSpan(), 1));
        info.setDimension(WriteDimension.valueOf(start[0], start[1], end[0] - start[0], end[1] - start[1]));
    }

    /**
     * The first cell met walking from the column and row in the direction; the start place itself
     * is looked at first unless excludeStart. Null when the walk leaves the sheet without meeting
     * a cell.
     */
    public static WriteCellElementInfo getByDir(CellElementInfoMap map, int column, int row, WriteDirection direction, boolean excludeStart) {
        int c = column;
        int r = row;
        // Skipping the start means taking one step before looking.
        if (excludeStart) {
            c += direction.getColumnStep();
            r += direction.getRowStep();
        }
        // Rows have their own lengths. A walk across columns stops at the end of the row. A walk
        // with no column step goes on past rows too short to hold the column, where get returns
        // null.
        while (r >= 0 && r < map.getRowCount() && c >= 0 && (c < map.getColumnCount(r) || direction.getColumnStep() == 0)) {
            WriteCellElementInfo info = map.get(c, r);
            if (info != null) {
                return info;
            }
            c += direction.getColumnStep();
            r += direction.getRowStep();
        }
        return null;
    }

    /**
     * The cell at the column and row, when there is one and the pixel box searched is not empty.
     */
    public static WriteCellElementInfo getCEInfoIfExist(CellElementInfoMap map, int column, int row, WriteDimension scope) {
        // A box of zero or negative size finds nothing, even when a cell stands at the place.
        if (scope.getWidth() <= 0 || scope.getHeight() <= 0) {
            return null;
        }
        return map.get(column, row);
    }
}
