package com.fr.report.cell.cellattr.highlight;

import com.fr.base.Style;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;

/**
 * Base of the highlight actions that change the style of the cell.
 */
public abstract class AbstractStyleHighlightAction extends AbstractHighlightAction {

    /**
     * The style the cell gets from its current style.
     */
    protected abstract Style modStyle(Style style);

    public void action(CellElement cellElement, Calculator c) {
        if (cellElement != null) {
            // The style is replaced by what modStyle returns. A null cell is left alone.
            cellElement.setStyle(modStyle(cellElement.getStyle()));
        }
    }
}
