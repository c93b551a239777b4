package com.fr.report.cell;

/**
 * A result cell of a write (fill-in) report: it remembers the value it was loaded with.
 */
public interface WriteCellElement extends ResultCellElement, DynamicAttrElem, PresentValueElem, WidgetAttrElem {

    /**
     * The value the cell had before it was written; Constants.INIT_NULL until it is recorded.
     */
    Object getOriValue();

    void setOriValue(Object oriValue);

    /**
     * Forgets the original value (after the cell was submitted), so the next change records it
     * again.
     */
    void resetOriValue();

    /**
     * Whether the cell is in a row the user inserted.
     */
    boolean isNewInsert();

    void setNewInsert(boolean newInsert);

    /**
     * Whether the row (or column) of the cell was deleted by the user.
     */
    boolean isDel();

    void setDel(boolean del);

    /**
     * Marks deletion through the column; isDel reports a deleted row or column alike.
     */
    void setColDel(boolean colDel);
}
