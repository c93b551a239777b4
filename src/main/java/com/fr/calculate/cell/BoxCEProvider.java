package com.fr.calculate.cell;

import com.fr.report.cell.Cell;
import com.fr.report.core.engine.BoxElementSource;

/**
 * A result cell made by expanding a template cell: where it stands in the result and the source
 * it was expanded from.
 */
public interface BoxCEProvider extends Cell {

    /**
     * The source (template cell and its expansion) this result cell comes from.
     */
    BoxElementSource getBeFrom();
}
