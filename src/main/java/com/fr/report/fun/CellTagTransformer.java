package com.fr.report.fun;

import com.fr.script.Calculator;
import com.fr.stable.html.Tag;

/**
 * Plugin hook: rewrites the html tag of a cell after its tooltip is written.
 */
public interface CellTagTransformer {

    /**
     * @param calculator the calculator of the cell
     * @param tag the cell tag
     * @param tooltip the tooltip text
     * @param value the cell value
     * @return the tag to use
     */
    Tag process(Calculator calculator, Tag tag, String tooltip, Object value);
}
