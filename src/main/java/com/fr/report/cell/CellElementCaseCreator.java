package com.fr.report.cell;

/**
 * Creates the cell put at an empty place of an element case.
 */
public interface CellElementCaseCreator {

    /**
     * A new cell at (column, row); null when the case takes no new cell.
     */
    CellElement createCellElement(int column, int row);
}
