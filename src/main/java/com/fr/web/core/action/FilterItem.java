package com.fr.web.core.action;

import com.fr.report.cell.AnalyCellElement;

/**
 * A value offered by a filter of an analysis sheet, with the cells that show it and whether the
 * value is currently filtered out (visible in the filter list as unchecked).
 */
public class FilterItem {
    private Object object;
    private AnalyCellElement[] elements;
    private boolean visible = false;

    public FilterItem(Object object, AnalyCellElement[] elements) {
        this.object = object;
        this.elements = elements;
    }

    /**
     * The value, NullValue.INSTANCE for the empty value.
     */
    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public AnalyCellElement[] getElements() {
        return elements;
    }

    public void setElements(AnalyCellElement[] elements) {
        this.elements = elements;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
