package com.fr.report.core.reserve;

import com.fr.report.cell.CellElement;

/**
 * 某张表中的一个格子.
 */
public class RelationElem {

    private int sheetIndex;
    private CellElement cell;

    public RelationElem(int sheetIndex, CellElement cell) {
        this.sheetIndex = sheetIndex;
        this.cell = cell;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public CellElement getCell() {
        return cell;
    }

    /**
     * Same sheet index and the very same cell object, not an equal one.
     */
    public boolean equals(Object o) {
        return o instanceof RelationElem && ((RelationElem) o).sheetIndex == sheetIndex && ((RelationElem) o).cell == cell;
    }

    public int hashCode() {
        // Uses the cell's identity hash to stay consistent with the identity test in equals.
        return sheetIndex * 31 + System.identityHashCode(cell);
    }
}
