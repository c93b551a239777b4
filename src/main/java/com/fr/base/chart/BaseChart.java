package com.fr.base.chart;

import com.fr.base.chart.chartdata.TopDefinitionProvider;

/**
 * One chart of a chart collection.
 */
public interface BaseChart {

    /**
     * Where the chart takes its data from.
     */
    TopDefinitionProvider getFilterDefinition();
}
