package com.fr.base.chart.chartdata;

import java.util.List;

/**
 * A chart data definition reading table data.
 */
public interface BaseTableDefinition extends TopDefinitionProvider {

    /**
     * The data models read when the chart was last computed.
     */
    List getDataModelList();
}
