package com.fr.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;

import java.awt.Graphics;

/**
 * A cell value that paints itself (bias lines, barcodes, charts...).
 */
public interface Painter {

    /**
     * Paints in the area (0, 0, width, height).
     *
     * @param g          the graphics
     * @param width      the width in pixels
     * @param height     the height in pixels
     * @param resolution dots per inch
     * @param style      the cell style
     */
    void paint(Graphics g, int width, int height, int resolution, Style style);

    /**
     * @return the painter as JSON for the web page
     */
    JSONObject toJSONObject(NodeVisitor nodeVisitor, Repository repository, int width, int height) throws JSONException;
}
