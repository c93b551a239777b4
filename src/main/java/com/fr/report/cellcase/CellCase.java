package com.fr.report.cellcase;

import com.fr.report.cell.CellElement;

import java.util.Iterator;

/**
 * The cells of an element case, held by their top-left (column, row).
 */
public interface CellCase extends Cloneable {

    /**
     * The cell whose top-left corner is at (column, row), or null.
     */
    CellElement get(int column, int row);

    /**
     * Adds a cell; with override an existing cell at the same place is replaced, otherwise the
     * add is ignored when the place is taken. Returns the cell that was replaced, if any.
     */
    CellElement add(CellElement cell, boolean override);

    /**
     * Removes the cell at (column, row) and returns it.
     */
    CellElement removeCell(int column, int row);

    /**
     * Removes the cell only if it is the very instance held at its own place. Returns true when it
     * was removed.
     */
    boolean removeCell(CellElement cell);

    void clear();

    /**
     * One more than the last column any cell covers.
     */
    int getColumnCount();

    /**
     * One more than the last row any cell covers.
     */
    int getRowCount();

    /**
     * All cells, row by row and column by column.
     */
    Iterator cellIterator();

    /**
     * The cells whose top-left corner is in the given column.
     */
    Iterator getColumn(int column);

    /**
     * The cells whose top-left corner is in the given row.
     */
    Iterator getRow(int row);

    /**
     * The cells that overlap the given rectangle.
     */
    Iterator intersect(int column, int row, int columnSpan, int rowSpan);

    /**
     * Shifts the cells from this column on one column to the right.
     */
    void insertColumn(int column);

    /**
     * Shifts the cells from this row on one row down.
     */
    void insertRow(int row);

    /**
     * Removes the cells of the column and shifts the ones after it left.
     */
    void removeColumn(int column);

    /**
     * Removes the cells of the row and shifts the ones after it up.
     */
    void removeRow(int row);

    /**
     * The copy must not share cells with this case, since cells carry their own positions.
     */
    Object clone() throws CloneNotSupportedException;
}
