package com.fr.report.cell;

/**
 * A cell of a grid: its position and its span.
 */
public interface Cell {

    int getColumn();

    int getRow();

    /**
     * Spans are counts of the cells covered, so 1 covers only the cell's own column or row.
     */
    int getColumnSpan();

    int getRowSpan();
}
