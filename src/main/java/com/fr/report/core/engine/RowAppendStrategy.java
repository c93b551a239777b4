package com.fr.report.core.engine;

import com.fr.stable.ColumnRow;

/**
 * 追加行: 把要复制的区域在它上方或下方复制cnt份.
 */
public class RowAppendStrategy implements AppendStrategy {

    private boolean above;
    private int count;

    public RowAppendStrategy(boolean above, int count, SheetEngine sheetEngine) {
        this.above = above;
        this.count = count;
    }

    public int countInsert(CellRegion geom, CellRegion region) {
        // Rows added are count copies of geom's height. Example: 3 copies of a 2-row geom add 6
        // rows.
        return count * geom.getHeight();
    }

    public ColumnRow[] insertPositions(CellRegion af, CellRegion be, CellRegion geom, CellRegion region) {
        int height = geom.getHeight();
        // Copies go either starting at geom's top edge or right below its bottom edge.
        int base = above ? geom.top : geom.bottom + 1;
        ColumnRow[] positions = new ColumnRow[count];
        for (int k = 0; k < count; k++) {
            // Each copy keeps af's offset inside geom, and copy k starts k heights past base.
            positions[k] = ColumnRow.valueOf(af.left, base + (af.top - geom.top) + k * height);
        }
        return positions;
    }
}
