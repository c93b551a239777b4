package com.fr.report.enhancement.engine.write.wrapper.cellmap;

import com.fr.report.enhancement.engine.write.wrapper.fun.WriteCellElementInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The cells of a write sheet by place. A cell is found at every column and row it spans, so a
 * merged cell is found from any of its places; iterating gives each cell once, in the order put.
 */
public class CellElementInfoMap {
    /**
     * Indexed [row][column]. Rows may differ in length, because lineOf grows only the row written
     * to.
     */
    private WriteCellElementInfo[][] grid;
    /**
     * Holds each placed cell once, by identity, in the order first put. This is what iterator
     * returns.
     */
    private List<WriteCellElementInfo> infos = new ArrayList<WriteCellElementInfo>();

    public CellElementInfoMap(int columnCount, int rowCount) {
        // Negative counts give an empty grid rather than a NegativeArraySizeException.
        grid = new WriteCellElementInfo[Math.max(rowCount, 0)][];
        for (int i = 0; i < grid.length; i++) {
            grid[i] = new WriteCellElementInfo[Math.max(columnCount, 0)];
        }
    }

    /**
     * Puts the cell at all the places its column, row and spans cover, replacing what was there.
     */
    public void put(WriteCellElementInfo info) {
        // Must be read before the loop. Afterwards the cell always stands at its places, so it
        // would count as known and never be listed.
        boolean known = isPlaced(info);
        // A span below 1 counts as 1; e.g. row 2 with rowSpan 0 gives lastRow 3, covering row 2
        // only.
        int lastRow = info.getRow() + Math.max(info.getRowSpan(), 1);
        int lastColumn = info.getColumn() + Math.max(info.getColumnSpan(), 1);
        // Places above row 0 or left of column 0 are skipped, not stored.
        for (int row = Math.max(info.getRow(), 0); row < lastRow; row++) {
            for (int column = Math.max(info.getColumn(), 0); column < lastColumn; column++) {
                WriteCellElementInfo[] line = lineOf(row, column);
                WriteCellElementInfo old = line[column];
                line[column] = info;
                // An overwritten cell leaves the list only when no other place still holds it, so
                // a merged cell that is only partly covered stays listed.
                if (old != null && old != info && !isPlaced(old)) {
                    removeInfo(old);
                }
            }
        }
        if (!known) {
            infos.add(info);
        }
    }

    private void removeInfo(WriteCellElementInfo info) {
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i) == info) {
                infos.remove(i);
                return;
            }
        }
    }

    /**
     * The cell at the column and row, null when there is none.
     */
    public WriteCellElementInfo get(int column, int row) {
        if (row < 0 || row >= grid.length || column < 0 || column >= grid[row].length) {
            return null;
        }
        return grid[row][column];
    }

    /**
     * Each cell once.
     */
    public Iterator<WriteCellElementInfo> iterator() {
        // The view is backed by the live list, so putting cells while iterating is not supported.
        return Collections.unmodifiableList(infos).iterator();
    }

    /**
     * The number of rows places are kept for.
     */
    public int getRowCount() {
        return grid.length;
    }

    /**
     * The number of columns places are kept for in the row.
     */
    public int getColumnCount(int row) {
        return row < 0 || row >= grid.length ? 0 : grid[row].length;
    }

    /**
     * Whether the cell still stands at one of its places.
     */
    private boolean isPlaced(WriteCellElementInfo info) {
        int lastRow = info.getRow() + Math.max(info.getRowSpan(), 1);
        int lastColumn = info.getColumn() + Math.max(info.getColumnSpan(), 1);
        // Negative places are not clamped here. get returns null for them, so they never count.
        for (int row = info.getRow(); row < lastRow; row++) {
            for (int column = info.getColumn(); column < lastColumn; column++) {
                if (get(column, row) == info) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The line of the row, grown so that it holds the column.
     */
    private WriteCellElementInfo[] lineOf(int row, int column) {
        // New rows start with zero-length lines; e.g. writing column 4 into a new row makes that
        // row 5 long.
        if (row >= grid.length) {
            WriteCellElementInfo[][] bigger = new WriteCellElementInfo[row + 1][];
            System.arraycopy(grid, 0, bigger, 0, grid.length);
            for (int i = grid.length; i < bigger.length; i++) {
                bigger[i] = new WriteCellElementInfo[0];
            }
            grid = bigger;
        }
        if (column >= grid[row].length) {
            WriteCellElementInfo[] bigger = new WriteCellElementInfo[column + 1];
            System.arraycopy(grid[row], 0, bigger, 0, grid[row].length);
            grid[row] = bigger;
        }
        return grid[row];
    }
}
