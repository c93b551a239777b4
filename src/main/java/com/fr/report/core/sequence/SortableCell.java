package com.fr.report.core.sequence;

import com.fr.report.core.engine.BoxCellElement;

/**
 * 带排序依据的结果格.
 */
public class SortableCell {

    private BoxCellElement cell;
    /**
     * The sort key read by SortOrderComparator; it may be null.
     */
    private Object order;

    public SortableCell(BoxCellElement cell, Object order) {
        this.cell = cell;
        this.order = order;
    }

    public BoxCellElement getCell() {
        return cell;
    }

    public Object getOrder() {
        return order;
    }
}
