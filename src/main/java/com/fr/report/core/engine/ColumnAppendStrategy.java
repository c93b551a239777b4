package com.fr.report.core.engine;

import com.fr.stable.ColumnRow;

/**
 * 追加列: 把要复制的区域在它左方或右方复制cnt份.
 */
public class ColumnAppendStrategy implements AppendStrategy {

    private boolean before;
    private int count;

    public ColumnAppendStrategy(boolean before, int count, SheetEngine sheetEngine) {
        this.before = before;
        this.count = count;
    }

    public int countInsert(CellRegion geom, CellRegion region) {
        // Columns added are count copies of geom's width. Example: 2 copies of a 3-column geom add
        // 6 columns.
        return count * geom.getWidth();
    }

    public ColumnRow[] insertPositions(CellRegion af, CellRegion be, CellRegion geom, CellRegion region) {
        int width = geom.getWidth();
        // Copies go either starting at geom's left edge or right after its right edge.
        int base = before ? geom.left : geom.right + 1;
        ColumnRow[] positions = new ColumnRow[count];
        for (int k = 0; k < count; k++) {
            // Each copy keeps af's offset inside geom, and copy k starts k widths past base.
            positions[k] = ColumnRow.valueOf(base + (af.left - geom.left) + k * width, af.top);
        }
        return positions;
    }
}
