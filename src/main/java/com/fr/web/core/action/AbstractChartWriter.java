/*
 * Sends the browser a JSON description of the charts drawn by one chart painter, so chart
 * subclasses share one way of building chart output. The painter first refreshes any painter
 * already cached in the session under its ID. Its glyphs are then turned into entries of the form
 * {"id", "chartAttr", "actionModel"} and collected into "relateChartList". Change mode builds a
 * single entry from the first glyph, while other modes build one entry per glyph. Each entry's map
 * is stored back into ChartWebSource under its chart ID, so later requests can find it.
 */
package com.fr.web.core.action;

import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.ChangeConfigProvider;
import com.fr.base.chart.ChartWebSource;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * Desc:输出图表属性的抽象类
 */
public abstract class AbstractChartWriter {

    /**
     * A null painter returns without writing anything, so the response body stays empty. The
     * session's cached painter is looked up under "ChartPainter__" plus the painter ID, so painter
     * "p1" is cached as "ChartPainter__p1".
     */
    protected void writeChartAttrs(HttpServletResponse res, Repository sessionIDInfor, BaseChartPainter chartPainter) throws JSONException, IOException {
        if (chartPainter == null) {
            return;
        }

        // 用新的画板刷新已缓存的画板
        if (ChartWebSource.containsChartSource(sessionIDInfor.getSessionID(), "ChartPainter__" + chartPainter.getID())) {
            BaseChartPainter formerPainter = ChartWebSource.getChartPainter(sessionIDInfor.getSessionID(), "ChartPainter__" + chartPainter.getID());
            // Only a painter already cached is refreshed with the new one; a painter not yet
            // cached is neither refreshed nor added here.
            if (formerPainter instanceof BaseChartPainter) {
                ((BaseChartPainter) formerPainter).refreshWithNewPaint(chartPainter);
            }
        }

        // Filled by the collect methods with one JSONObject per chart that is output; it stays
        // empty when no chart ID is registered in the session, giving {"relateChartList":[]}.
        List relateChartList = new ArrayList();
        collectRelatedCharts(chartPainter, sessionIDInfor, relateChartList);

        JSONObject jo = new JSONObject();
        jo.put("relateChartList", relateChartList.toArray());

        // The writer is flushed and closed after the single print, so nothing more can be written
        // to this response.
        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.print(jo);
        pw.flush();
        pw.close();
    }

    /*
     * 切换模式下整体收集，否则逐个图形收集.
     */
    private void collectRelatedCharts(BaseChartPainter chartPainter, Repository sessionIDInfor, List relateChartList) throws JSONException {
        // The painter's font scale is copied into the session before any glyph is serialized, so
        // the serialization below runs with it already set.
        sessionIDInfor.setFontScale(chartPainter.getFontScale());
        ChangeConfigProvider changeConfig = chartPainter.getChangConfig();
        // A missing change config counts as normal mode, so each glyph is handled on its own.
        if (changeConfig != null && changeConfig.useChangeModel()) {
            collectChartAttrs(chartPainter, sessionIDInfor, relateChartList);
        } else {
            for (int i = 0; i < chartPainter.getGlyphCount(); i++) {
                collectGlyphAttr(chartPainter, i, sessionIDInfor, relateChartList);
            }
        }
    }

    /**
     * 以首个图形收集全部图形的属性，子类可重写
     */
    protected void collectChartAttrs(BaseChartPainter chartPainter, Repository sessionIDInfor, List relateChartList) throws JSONException {
        // In change mode the first glyph serializes the whole chart, and the glyph array below is
        // passed to it.
        int index = 0;
        if (!(chartPainter.getGlyph(index) instanceof BaseChartGlyph)) {
            return ;
        }

        BaseChartGlyph baseGlyph = (BaseChartGlyph) chartPainter.getGlyph(index);
        // Chart IDs are the painter ID plus "__index__" plus the glyph index, so glyph 0 of
        // painter "p1" is "p1__index__0".
        String chartID = chartPainter.getID() + "__index__" + index;
        // Nothing is output unless this chart ID is already registered for the session.
        if (!ChartWebSource.containsChartSource(sessionIDInfor.getSessionID(), chartID)) {
            return ;
        }
        JSONObject jo = new JSONObject();
        jo.put("id", chartID);


        // Each glyph gets its own indexed chart ID before serialization, so glyph 2 of painter
        // "p1" carries "p1__index__2".
        int count = chartPainter.getGlyphCount();
        BaseChartGlyph[] allGlyphs = new BaseChartGlyph[count];
        for (int i = 0; i < count; i++) {
            allGlyphs[i] = (BaseChartGlyph) chartPainter.getGlyph(i);
            allGlyphs[i].setChartID(chartPainter.getID() + "__index__" + i);
        }

        // 传入图表列表
        Map map = baseGlyph.toJSONMap4Change(chartPainter.getChangConfig(), allGlyphs, chartPainter.getWidgetDependenced(),
                chartPainter.getWidth(), chartPainter.getHeight(), sessionIDInfor, chartPainter.getSheetIndex(), chartPainter.getECName());

        jo.put("chartAttr", map.get("chartAttr"));
        jo.put("actionModel", map.get("actionModel"));
        // The full map, not just the two keys copied into the entry, replaces the session's source
        // for this chart ID.
        ChartWebSource.putChartSource(sessionIDInfor.getSessionID(), chartID, map);

        relateChartList.add(jo);
    }

    /**
     * Handles one glyph outside change mode; a glyph that is not a BaseChartGlyph is skipped, and
     * the loop moves on.
     */
    private void collectGlyphAttr(BaseChartPainter chartPainter, int glyphIndex, Repository sessionIDInfor, List relatedChartList) throws JSONException {
        if (!(chartPainter.getGlyph(glyphIndex) instanceof BaseChartGlyph)) {
            return ;
        }

        BaseChartGlyph baseGlyph = (BaseChartGlyph) chartPainter.getGlyph(glyphIndex);
        String chartID = chartPainter.getID() + "__index__" + glyphIndex;
        // The chart ID is set on the glyph before the registration check, so a skipped glyph still
        // carries its ID.
        baseGlyph.setChartID(chartID);

        // Glyphs whose chart ID is not registered in the session add no entry to the list.
        if (!ChartWebSource.containsChartSource(sessionIDInfor.getSessionID(), chartID)) {
            return ;
        }

        JSONObject jo = new JSONObject();
        jo.put("id", chartID);
        Map map = baseGlyph.toJSONMap(chartPainter.getWidgetDependenced(), chartPainter.getWidth(), chartPainter.getHeight(),
                sessionIDInfor, chartPainter.getSheetIndex(), chartPainter.getECName());

        jo.put("chartAttr", map.get("chartAttr"));
        jo.put("actionModel", map.get("actionModel"));
        ChartWebSource.putChartSource(sessionIDInfor.getSessionID(), chartID, map);

        relatedChartList.add(jo);
    }
}
