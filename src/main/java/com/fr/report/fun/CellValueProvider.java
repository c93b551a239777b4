package com.fr.report.fun;

import com.fr.base.Style;
import com.fr.report.cell.cellattr.CellGUIAttr;

/**
 * Plugin hook: changes the value of a cell before it becomes a tag.
 */
public interface CellValueProvider {

    /**
     * The returned value is the one that becomes the tag, in place of the given value.
     */
    Object processBeforeToTag(Object value, CellGUIAttr cellGUIAttr, Style style, int width, int height);
}
