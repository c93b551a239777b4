package com.fr.base.chart.chartdata;

/**
 * The data definition at the top of a chart: where its data come from.
 */
public interface TopDefinitionProvider {
}
