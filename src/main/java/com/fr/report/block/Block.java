package com.fr.report.block;

import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLable;

/**
 * A block of a poly (free layout) sheet, placed by its bounds.
 */
public interface Block extends XMLable {

    String getBlockName();

    void setBlockName(String name);

    /**
     * Whether the block holds cells (an element case block) rather than a chart.
     */
    boolean isCells();

    /**
     * The bounds place the block within the poly sheet.
     */
    UnitRectangle getBounds();

    void setBounds(UnitRectangle bounds);

    /**
     * Redeclared public so a block can be copied through this interface.
     */
    Object clone() throws CloneNotSupportedException;
}
