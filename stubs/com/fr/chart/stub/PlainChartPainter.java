// Stand-in: the chart engine is not rebuilt; this plain class only lets chart blocks and chart
// cells run (see README, "Templates").
package com.fr.chart.stub;

import com.fr.base.Style;
import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.ChangeConfigProvider;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.Map;

/**
 * The painter of the plain chart stand-in: its title and its values, drawn as text.
 */
public class PlainChartPainter implements BaseChartPainter {

    private String id;
    private String title;
    private Object values;
    private int width;
    private int height;
    private double fontScale;

    public PlainChartPainter(String title, Object values, int width, int height, double fontScale) {
        this.title = title;
        this.values = values;
        this.width = width;
        this.height = height;
        this.fontScale = fontScale;
    }

    /**
     * What the formula of the collection gave.
     */
    public Object getValues() {
        return values;
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public void refreshWithNewPaint(BaseChartPainter painter) {
        if (painter instanceof PlainChartPainter) {
            PlainChartPainter other = (PlainChartPainter) painter;
            this.title = other.title;
            this.values = other.values;
        }
    }

    public double getFontScale() {
        return fontScale;
    }

    public ChangeConfigProvider getChangConfig() {
        return null;
    }

    public int getGlyphCount() {
        return 0;
    }

    public BaseChartGlyph getGlyph(int index) {
        return null;
    }

    public Map getWidgetDependenced() {
        return new HashMap();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getSheetIndex() {
        return -1;
    }

    public String getECName() {
        return null;
    }

    public JSONObject createJSONConfig(Repository repo, int width, int height) {
        JSONObject config = new JSONObject();
        try {
            config.put("title", title);
            JSONArray data = new JSONArray();
            if (values instanceof FArray) {
                for (int i = 0; i < ((FArray) values).length(); i++) {
                    data.put(String.valueOf(((FArray) values).elementAt(i)));
                }
            } else if (values != null) {
                data.put(String.valueOf(values));
            }
            config.put("values", data);
            config.put("width", width);
            config.put("height", height);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return config;
    }

    public void paint(Graphics g, int width, int height, int resolution, Style style) {
        g.setColor(Color.BLACK);
        int line = g.getFontMetrics().getHeight();
        g.drawString(title, 2, line);
        g.drawString(values == null ? "" : String.valueOf(values), 2, 2 * line);
    }

    public JSONObject toJSONObject(NodeVisitor nodeVisitor, Repository repository, int width, int height) throws JSONException {
        return createJSONConfig(repository, width, height);
    }
}
