package com.fr.report.cell;

/**
 * The cell of a calculated sheet (or form element case). It carries the present, present value and
 * widget of its template cell; in write sheets it also keeps its original value and its deleted
 * and inserted states.
 */
public class DefaultPageCellElement extends AbstractWriteCellElement implements FormCellElement {

    public DefaultPageCellElement() {
    }

    public DefaultPageCellElement(int column, int row, Object value) {
        // A cell made without spans covers one column and one row.
        this(column, row, 1, 1, value);
    }

    public DefaultPageCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, value);
        // The spans are set after the super constructor, which takes none.
        setColumnSpan(columnSpan);
        setRowSpan(rowSpan);
    }
}
