package com.fr.report.enhancement.engine.write.wrapper.border;

import com.fr.base.Style;
import com.fr.report.cell.CellElement;
import com.fr.report.enhancement.engine.write.wrapper.cellmap.CellElementInfoMap;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteCellElementInfo;
import com.fr.report.enhancement.engine.write.wrapper.util.SplitWriteCellElement;

import java.awt.Color;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Works out the borders the write page draws for every cell of a sheet. A cell takes the borders
 * of its style, but none on a side that only comes from splitting a merged cell at the frozen
 * column or row; a side without a border then takes the border of the touching side of the
 * neighbour cell, so a line set on either cell shows on both, even across blocks.
 */
public class BorderRender {
    private CellElementInfoMap ceInfoMap;

    private BorderRender(CellElementInfoMap ceInfoMap) {
        this.ceInfoMap = ceInfoMap;
    }

    public static BorderRender create(CellElementInfoMap ceInfoMap) {
        return new BorderRender(ceInfoMap);
    }

    /**
     * Sets the border of every cell of the map.
     */
    public void render() {
        // Keyed by identity, so each info object, split pieces included, gets its own entry
        // whatever its equals does.
        Map<WriteCellElementInfo, WriteBorder> own = new IdentityHashMap<WriteCellElementInfo, WriteBorder>();
        Iterator<WriteCellElementInfo> it = ceInfoMap.iterator();
        while (it.hasNext()) {
            WriteCellElementInfo info = it.next();
            own.put(info, ownBorder(info));
        }
        // Second pass only after all own borders exist, so a neighbour read here gives its style
        // border, never one it borrowed from another cell.
        it = ceInfoMap.iterator();
        while (it.hasNext()) {
            WriteCellElementInfo info = it.next();
            info.setBorder(mergeNeighbours(info, own));
        }
    }

    /**
     * The style borders of the cell, without those on the sides made by splitting.
     */
    private static WriteBorder ownBorder(WriteCellElementInfo info) {
        // A cell without a style is treated as having the default style.
        Style style = info.getStyle() == null ? Style.DEFAULT_STYLE : info.getStyle();
        WriteBorder border = WriteBorder.valueOf(style);
        CellElement whole = info.getCE();
        // A split piece is compared with the merged cell it came from; a whole cell is compared
        // with itself and keeps all four sides.
        if (whole instanceof SplitWriteCellElement) {
            whole = ((SplitWriteCellElement) whole).getSource().getCE();
        }
        // E.g. a merged cell at column 2 with span 4 split at column 4: the piece at 2 with span 2
        // loses its right side (2+2 is not 2+4), and the piece at 4 loses its left.
        if (info.getColumn() != whole.getColumn()) {
            border.setLeft(Style.LINE_NONE, Color.BLACK);
        }
        if (info.getColumn() + info.getColumnSpan() != whole.getColumn() + whole.getColumnSpan()) {
            border.setRight(Style.LINE_NONE, Color.BLACK);
        }
        if (info.getRow() != whole.getRow()) {
            border.setTop(Style.LINE_NONE, Color.BLACK);
        }
        if (info.getRow() + info.getRowSpan() != whole.getRow() + whole.getRowSpan()) {
            border.setBottom(Style.LINE_NONE, Color.BLACK);
        }
        return border;
    }

    private WriteBorder mergeNeighbours(WriteCellElementInfo info, Map<WriteCellElementInfo, WriteBorder> own) {
        WriteBorder self = own.get(info);
        // A copy, so the own borders in the map stay unchanged for the cells handled after this
        // one.
        WriteBorder border = new WriteBorder();
        border.setLeft(self.getLeftBorder(), self.getLeftBorderColor());
        border.setRight(self.getRightBorder(), self.getRightBorderColor());
        border.setTop(self.getTopBorder(), self.getTopBorderColor());
        border.setBottom(self.getBottomBorder(), self.getBottomBorderColor());

        int column = info.getColumn();
        int row = info.getRow();
        // Span 0 counts as 1, so each side checks at least one neighbour. E.g. column 3 with span
        // 2 gives lastColumn 4, with right neighbours in column 5.
        int lastColumn = column + Math.max(info.getColumnSpan(), 1) - 1;
        int lastRow = row + Math.max(info.getRowSpan(), 1) - 1;
        // Only an empty side borrows; a side with a line keeps it even if the neighbour's differs.
        if (border.getLeftBorder() == Style.LINE_NONE) {
            // The first neighbour along the side that has a line wins; the rest are not looked at.
            for (int r = row; r <= lastRow; r++) {
                WriteBorder other = neighbour(info, column - 1, r, own);
                if (other != null && other.getRightBorder() != Style.LINE_NONE) {
                    // The left side takes the neighbour's right side, the one touching this cell.
                    border.setLeft(other.getRightBorder(), other.getRightBorderColor());
                    break;
                }
            }
        }
        if (border.getRightBorder() == Style.LINE_NONE) {
            for (int r = row; r <= lastRow; r++) {
                WriteBorder other = neighbour(info, lastColumn + 1, r, own);
                if (other != null && other.getLeftBorder() != Style.LINE_NONE) {
                    border.setRight(other.getLeftBorder(), other.getLeftBorderColor());
                    break;
                }
            }
        }
        if (border.getTopBorder() == Style.LINE_NONE) {
            for (int c = column; c <= lastColumn; c++) {
                WriteBorder other = neighbour(info, c, row - 1, own);
                if (other != null && other.getBottomBorder() != Style.LINE_NONE) {
                    border.setTop(other.getBottomBorder(), other.getBottomBorderColor());
                    break;
                }
            }
        }
        if (border.getBottomBorder() == Style.LINE_NONE) {
            for (int c = column; c <= lastColumn; c++) {
                WriteBorder other = neighbour(info, c, lastRow + 1, own);
                if (other != null && other.getTopBorder() != Style.LINE_NONE) {
                    border.setBottom(other.getTopBorder(), other.getTopBorderColor());
                    break;
                }
            }
        }
        return border;
    }

    /**
     * The own border of the other cell at the place, null when there is none.
     */
    private WriteBorder neighbour(WriteCellElementInfo info, int column, int row, Map<WriteCellElementInfo, WriteBorder> own) {
        WriteCellElementInfo other = ceInfoMap.get(column, row);
        // Nothing at the place, or the map giving back this same cell, means there is no
        // neighbour.
        if (other == null || other == info) {
            return null;
        }
        return own.get(other);
    }
}
