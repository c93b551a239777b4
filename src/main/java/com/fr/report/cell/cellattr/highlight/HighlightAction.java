package com.fr.report.cell.cellattr.highlight;

import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;

/**
 * What a highlight does to a cell whose condition holds.
 */
public interface HighlightAction extends XMLable {

    /**
     * Changes the cell, using the calculator for any formulas the action holds.
     */
    void action(CellElement cellElement, Calculator c);

    /**
     * Records the cell references of the action for the cell at cellKey.
     */
    void analyzeCorrelative(CalculatorProvider expProvider, ExTool et, ColumnRow cellKey);

    /**
     * The names this action depends on, as for Highlight.dependence.
     */
    String[] dependence(CalculatorProvider cp);

    Object clone() throws CloneNotSupportedException;
}
