package com.fr.report.elementcase;

import com.fr.report.cell.ResultCellElement;

/**
 * An element case holding the result cells of an execution.
 */
public interface ResultElementCase extends ElementCase {

    /**
     * Same place order as the inherited cell getters: column, then row.
     */
    ResultCellElement getResultCellElement(int column, int row);
}
