/*
 * Handles the "chart_auto_refresh" command. It replaces change-mode collection so that only one
 * glyph is serialized, chosen by the request's "index" parameter.
 */
package com.fr.web.core.action;

import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.ChartWebSource;
import com.fr.data.NetworkHelper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.util.List;
import java.util.Map;

public class ChartAutoRefreshCMD extends RelateDataChartAction  {
    public ChartAutoRefreshCMD() {
    }

    public String getCMD() {
        return "chart_auto_refresh";
    }

    protected void collectChartAttrs(BaseChartPainter chartPainter, Repository sessionIDInfor, List relateChartList) throws JSONException {
        // Requires glyph 0 to be a chart glyph and its chart ID to be registered, even when
        // another index is requested.
        if (!(chartPainter.getGlyph(0) instanceof BaseChartGlyph)) {
            return ;
        }

        // The entry's id and the session cache key always use index 0, whatever glyph is picked
        // below.
        String chartID = chartPainter.getID() + "__index__" + 0;
        if (!ChartWebSource.containsChartSource(sessionIDInfor.getSessionID(), chartID)) {
            return ;
        }
        JSONObject jo = new JSONObject();
        jo.put("id", chartID);

        // 按请求的index选取图形，越界时取第一个
        int index = NetworkHelper.getHTTPRequestIntParameter(sessionIDInfor.getHttpServletRequest(), "index", 0);
        // Index defaults to 0 when the parameter is absent; with three glyphs, index 1 selects
        // glyph 1 and index 5 falls back to glyph 0.
        BaseChartGlyph baseGlyph = (BaseChartGlyph) (index < chartPainter.getGlyphCount() ? chartPainter.getGlyph(index) : chartPainter.getGlyph(0));
        baseGlyph.setChartID(chartPainter.getID() + "__index__" + index);

        Map map = baseGlyph.toJSONMap(chartPainter.getWidgetDependenced(), chartPainter.getWidth(), chartPainter.getHeight(),
                sessionIDInfor, chartPainter.getSheetIndex(), chartPainter.getECName());

        jo.put("chartAttr", map.get("chartAttr"));
        jo.put("actionModel", map.get("actionModel"));
        ChartWebSource.putChartSource(sessionIDInfor.getSessionID(), chartID, map);

        relateChartList.add(jo);
    }
}
