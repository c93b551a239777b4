package com.fr.report.cell.cellattr.highlight;

import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLable;

/**
 * A conditional attribute of a cell.
 */
public interface Highlight extends XMLable {

    /**
     * Applies the highlight to the cell when its condition holds.
     */
    void action(CellElement cellElement, Calculator c);

    /**
     * The names this highlight depends on; HighlightGroup merges these across its highlights, each
     * name once.
     */
    String[] dependence(CalculatorProvider cp);

    Object clone() throws CloneNotSupportedException;
}
