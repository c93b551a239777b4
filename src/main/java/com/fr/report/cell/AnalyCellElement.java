package com.fr.report.cell;

import com.fr.report.core.box.BoxElement;
import com.fr.report.core.engine.NeighbourElement;

/**
 * A result cell of an analysis sheet: it belongs to a box element and knows its filter state.
 */
public interface AnalyCellElement extends ResultCellElement, WidgetAttrElem, NeighbourElement {

    /**
     * The box element the cell was expanded from.
     */
    BoxElement getBoxElement();

    int getAnalysisType();

    int getSortType();

    /**
     * How many filters currently hide the cell.
     */
    int getFlState();

    /**
     * Sets the count of filters that getFlState reports.
     */
    void setFlState(int state);

    boolean isSelfFilter();

    void setSelfFilter(boolean selfFilter);

    int getSonBoxCESize();

    AnalyCellElement getSonBoxCE(int index);

    /**
     * These are the neighbour elements to the left and above.
     */
    NeighbourElement getLeftNE();

    NeighbourElement getUpNE();
}
