package com.fr.report.cell;

/**
 * A result cell of a form: it carries the widget of its template cell.
 */
public interface FormCellElement extends ResultCellElement, WidgetAttrElem {
}
