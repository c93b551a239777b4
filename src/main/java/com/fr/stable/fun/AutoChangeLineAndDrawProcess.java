package com.fr.stable.fun;

import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.unit.UNIT;

import java.awt.Graphics2D;

/**
 * Measures and paints html text with automatic line wrapping.
 */
public interface AutoChangeLineAndDrawProcess {

    /**
     * Fixed text naming this interface; anything that looks this process up by that text needs it
     * unchanged.
     */
    String MARK_STRING = "AutoChangeLineAndDrawProcess";

    /**
     * @param html  the html text
     * @param width the width available
     * @param style holder of the cell style
     * @return the height the html needs
     */
    UNIT getHtmlHeight(String html, UNIT width, ObjectHolder style);

    /**
     * Paints the html text.
     */
    void drawHtmlContext(Graphics2D g2d, String html, ObjectHolder style, int width, int height, int resolution);
}
