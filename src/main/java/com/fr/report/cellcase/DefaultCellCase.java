package com.fr.report.cellcase;

import com.fr.io.core.LookAheadIterator;
import com.fr.report.cell.CellElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A cell case keeping a list of rows, each a list of cells indexed by column.
 */
public class DefaultCellCase implements CellCase {

    /**
     * Indexed by row, then by column. Either list may hold null for an empty row or place. Each
     * cell's getRow and getColumn must match its place, which the insert and remove methods keep
     * by renumbering.
     */
    private List<List<CellElement>> rows = new ArrayList<List<CellElement>>();

    public CellElement get(int column, int row) {
        // Negative or out-of-range places read as empty instead of throwing.
        if (column < 0 || row < 0 || row >= rows.size()) {
            return null;
        }
        List<CellElement> line = rows.get(row);
        return line == null || column >= line.size() ? null : line.get(column);
    }

    public CellElement add(CellElement cell, boolean override) {
        int column = cell.getColumn();
        int row = cell.getRow();
        // Cells at negative places are not added, and null is returned as though nothing was
        // replaced.
        if (column < 0 || row < 0) {
            return null;
        }
        // Pads with null rows until the row index exists.
        while (rows.size() <= row) {
            rows.add(null);
        }
        List<CellElement> line = rows.get(row);
        if (line == null) {
            line = new ArrayList<CellElement>();
            rows.set(row, line);
        }
        while (line.size() <= column) {
            line.add(null);
        }
        CellElement old = line.get(column);
        // The place is taken and override is off, so the case is left unchanged.
        if (old != null && !override) {
            return null;
        }
        line.set(column, cell);
        return old;
    }

    public CellElement removeCell(int column, int row) {
        CellElement old = get(column, row);
        if (old != null) {
            rows.get(row).set(column, null);
        }
        return old;
    }

    public boolean removeCell(CellElement cell) {
        // Compared by identity: an equal cell that is not the one held at that place is not
        // removed.
        if (cell == null || get(cell.getColumn(), cell.getRow()) != cell) {
            return false;
        }
        removeCell(cell.getColumn(), cell.getRow());
        return true;
    }

    public void clear() {
        rows.clear();
    }

    /**
     * Counts spans. Example: a cell at column 2 spanning 3 columns gives 5.
     */
    public int getColumnCount() {
        int count = 0;
        Iterator it = cellIterator();
        while (it.hasNext()) {
            CellElement ce = (CellElement) it.next();
            count = Math.max(count, ce.getColumn() + ce.getColumnSpan());
        }
        return count;
    }

    public int getRowCount() {
        // Drops trailing rows that hold no cell, a side effect of this getter.
        for (int r = rows.size() - 1; r >= 0; r--) {
            if (hasCell(rows.get(r))) {
                break;
            }
            rows.remove(r);
        }
        int count = 0;
        Iterator it = cellIterator();
        while (it.hasNext()) {
            CellElement ce = (CellElement) it.next();
            count = Math.max(count, ce.getRow() + ce.getRowSpan());
        }
        return count;
    }

    private static boolean hasCell(List<CellElement> line) {
        if (line != null) {
            for (int i = 0; i < line.size(); i++) {
                if (line.get(i) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A span of Integer.MAX_VALUE means no end. CellIterator does not add it to the start, which
     * would overflow.
     */
    public Iterator cellIterator() {
        return new CellIterator(0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE, false);
    }

    public Iterator getColumn(int column) {
        return new CellIterator(column, 1, 0, Integer.MAX_VALUE, false);
    }

    public Iterator getRow(int row) {
        return new CellIterator(0, Integer.MAX_VALUE, row, 1, false);
    }

    public Iterator intersect(int column, int row, int columnSpan, int rowSpan) {
        return new CellIterator(column, columnSpan, row, rowSpan, true);
    }

    public void insertColumn(int column) {
        for (int r = 0; r < rows.size(); r++) {
            List<CellElement> line = rows.get(r);
            // A row that ends before the column has nothing to shift.
            if (line == null || column >= line.size()) {
                continue;
            }
            // Inserts an empty place, then renumbers the cells that moved right.
            line.add(column, null);
            renumberColumns(line, column + 1);
        }
        // Cells anchored at the column moved instead. Only cells starting left of it and spanning
        // over it grow.
        changeColumnSpans(column, 1);
    }

    public void insertRow(int row) {
        // A row past the end has nothing to shift; only spans change.
        if (row < rows.size()) {
            rows.add(row, null);
            renumberRows(row + 1);
        }
        changeRowSpans(row, 1);
    }

    public void removeColumn(int column) {
        for (int r = 0; r < rows.size(); r++) {
            List<CellElement> line = rows.get(r);
            if (line == null || column >= line.size()) {
                continue;
            }
            CellElement removed = line.remove(column);
            if (removed != null && removed.getColumnSpan() > 1) {
                // the cell keeps its place, over one column less; the place was covered by it
                removed.setColumnSpan(removed.getColumnSpan() - 1);
                // After the removal the line may end exactly at the column. Then appending puts
                // the cell at that index.
                if (column < line.size()) {
                    line.set(column, removed);
                } else {
                    line.add(removed);
                }
            }
            // Renumbers from the column, since every later cell moved one place left.
            renumberColumns(line, column);
        }
        // Cells starting left of the column and spanning over it lose one column.
        changeColumnSpans(column, -1);
    }

    public void removeRow(int row) {
        if (row < rows.size()) {
            // Cells of the removed row that span further down are kept, one row shorter. They are
            // put back at the same row index once the rows below have moved up.
            List<CellElement> removed = rows.remove(row);
            List<CellElement> kept = null;
            if (removed != null) {
                for (int c = 0; c < removed.size(); c++) {
                    CellElement ce = removed.get(c);
                    if (ce != null && ce.getRowSpan() > 1) {
                        ce.setRowSpan(ce.getRowSpan() - 1);
                        if (kept == null) {
                            kept = new ArrayList<CellElement>();
                        }
                        kept.add(ce);
                    }
                }
            }
            // Renumbers before re-adding. The kept cells then land at this row with override,
            // replacing any cell now at that place.
            renumberRows(row);
            if (kept != null) {
                for (int i = 0; i < kept.size(); i++) {
                    add(kept.get(i), true);
                }
            }
        }
        changeRowSpans(row, -1);
    }

    /**
     * Sets the column of each cell of the line from the index on to its place in the line.
     */
    private static void renumberColumns(List<CellElement> line, int from) {
        for (int c = from; c < line.size(); c++) {
            CellElement ce = line.get(c);
            if (ce != null) {
                ce.setColumn(c);
            }
        }
    }

    /**
     * Sets the row of each cell of the rows from the index on to the index of its row.
     */
    private void renumberRows(int from) {
        for (int r = from; r < rows.size(); r++) {
            List<CellElement> line = rows.get(r);
            if (line == null) {
                continue;
            }
            for (int c = 0; c < line.size(); c++) {
                if (line.get(c) != null) {
                    line.get(c).setRow(r);
                }
            }
        }
    }

    /**
     * Changes by delta the column span of the cells starting before the column and spanning over it.
     */
    private void changeColumnSpans(int column, int delta) {
        for (Iterator it = cellIterator(); it.hasNext(); ) {
            CellElement ce = (CellElement) it.next();
            // Cells anchored at the column are left alone: they were shifted by an insert or
            // already handled by a remove.
            if (ce.getColumn() < column && ce.getColumn() + ce.getColumnSpan() > column) {
                ce.setColumnSpan(ce.getColumnSpan() + delta);
            }
        }
    }

    /**
     * Changes by delta the row span of the cells starting above the row and spanning over it.
     */
    private void changeRowSpans(int row, int delta) {
        for (Iterator it = cellIterator(); it.hasNext(); ) {
            CellElement ce = (CellElement) it.next();
            // Cells anchored at the row are left alone, for the same reason as for columns.
            if (ce.getRow() < row && ce.getRow() + ce.getRowSpan() > row) {
                ce.setRowSpan(ce.getRowSpan() + delta);
            }
        }
    }

    public Object clone() throws CloneNotSupportedException {
        DefaultCellCase cloned = (DefaultCellCase) super.clone();
        // Fresh rows holding cloned cells; super.clone would share the row lists and the cells.
        cloned.rows = new ArrayList<List<CellElement>>();
        Iterator it = cellIterator();
        while (it.hasNext()) {
            // Re-added at their own places, so the original's empty rows and trailing nulls are
            // not copied.
            cloned.add((CellElement) ((CellElement) it.next()).clone(), true);
        }
        return cloned;
    }

    /**
     * Walks the cells of a rectangle: the cells anchored in it, or (overlap) all the cells that
     * cover a part of it, row by row.
     */
    private class CellIterator extends LookAheadIterator {
        private final int columnFrom, columnEnd, rowFrom, rowEnd;
        private final boolean overlap;
        private int r, c;

        CellIterator(int column, int columnSpan, int row, int rowSpan, boolean overlap) {
            this.columnFrom = column;
            // Integer.MAX_VALUE means unbounded and is not added to the start, which would
            // overflow.
            this.columnEnd = columnSpan == Integer.MAX_VALUE ? Integer.MAX_VALUE : column + columnSpan;
            this.rowFrom = row;
            this.rowEnd = rowSpan == Integer.MAX_VALUE ? Integer.MAX_VALUE : row + rowSpan;
            this.overlap = overlap;
            // a cell overlapping the rectangle may be anchored above or left of it
            this.r = overlap ? 0 : row;
            this.c = overlap ? 0 : column;
            start();
        }

        protected Object findNext() {
            while (r < rows.size() && r < rowEnd) {
                List<CellElement> line = rows.get(r);
                // A null row has no places, and columnEnd caps the scan.
                int lineEnd = line == null ? 0 : Math.min(line.size(), columnEnd);
                while (c < lineEnd) {
                    // c advances before returning, so the next call resumes after this cell.
                    CellElement ce = line.get(c++);
                    if (ce != null && accept(ce)) {
                        return ce;
                    }
                }
                r++;
                // In overlap mode each row is scanned again from column 0, since a cell anchored
                // left of the rectangle may span into it.
                c = overlap ? 0 : columnFrom;
            }
            return null;
        }

        private boolean accept(CellElement ce) {
            // In overlap mode a cell must reach past the left and top edges. The right and bottom
            // bounds are kept by the scan stopping at columnEnd and rowEnd.
            return !overlap || (ce.getColumn() + ce.getColumnSpan() > columnFrom
                    && ce.getRow() + ce.getRowSpan() > rowFrom);
        }
    }
}
