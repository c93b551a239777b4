package com.fr.base.chart;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

import java.util.List;

/**
 * The charts held by a cell, a float element, a chart block or a form chart widget.
 */
public interface BaseChartCollection extends XMLable {

    int getChartCount();

    BaseChart getChartWithIndex(int index);

    /**
     * Computes the chart data with the calculator and makes the painter for the size in pixels.
     */
    BaseChartPainter createChartPainterJustTableDataAndDealFormual(Calculator calculator, int width, int height);

    /**
     * Names of the table data the charts read, in the order they must be computed.
     */
    List buidExecuteSequenceList(Calculator calculator);

    /**
     * The font scale the charts are drawn with, 1 for none.
     */
    double getFontScale();

    void setFontScale(double fontScale);

    /**
     * Declared so a collection can be copied through this interface; it may throw when copying is
     * not supported.
     */
    Object clone() throws CloneNotSupportedException;
}
