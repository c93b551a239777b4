package com.fr.base.chart;

import com.fr.json.JSONException;
import com.fr.stable.web.Repository;

import java.util.Map;

/**
 * One computed chart, as drawn and as sent to the web client.
 */
public interface BaseChartGlyph {

    /**
     * The id that names this chart in its client config.
     */
    void setChartID(String chartID);

    /**
     * The client config of the chart: "chartAttr" and "actionModel".
     */
    Map toJSONMap(Map widgetDependenced, int width, int height, Repository repo, int sheetIndex, String ecName) throws JSONException;

    /**
     * The client config of all the switched charts, with this one first.
     */
    Map toJSONMap4Change(ChangeConfigProvider changeConfig, BaseChartGlyph[] allGlyphs, Map widgetDependenced,
                         int width, int height, Repository repo, int sheetIndex, String ecName) throws JSONException;
}
