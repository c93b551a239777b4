package com.fr.base.chart;

import com.fr.base.Painter;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.util.Map;

/**
 * Draws the computed charts of a collection.
 */
public interface BaseChartPainter extends Painter {

    /**
     * The id the painter is known by; ChartWebSource keeps sources under such ids.
     */
    String getID();

    void setID(String id);

    /**
     * Takes over the charts of a newer painter for the same place.
     */
    void refreshWithNewPaint(BaseChartPainter painter);

    double getFontScale();

    /**
     * Tells, through useChangeModel, whether the glyphs are shown one at a time.
     */
    ChangeConfigProvider getChangConfig();

    int getGlyphCount();

    BaseChartGlyph getGlyph(int index);

    /**
     * Widget names the charts depend on, mapped to what they read from them.
     */
    Map getWidgetDependenced();

    int getWidth();

    int getHeight();

    int getSheetIndex();

    /**
     * Name of the element case the charts stand in, null outside forms.
     */
    String getECName();

    /**
     * The client config of the charts drawn at the size in pixels.
     */
    JSONObject createJSONConfig(Repository repo, int width, int height);
}
