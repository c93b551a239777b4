package com.fr.report.cell;

/**
 * A cell of a calculated result.
 */
public interface ResultCellElement extends CellElement {
}
