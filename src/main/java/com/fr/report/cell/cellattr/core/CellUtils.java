package com.fr.report.cell.cellattr.core;

import com.fr.base.Style;
import com.fr.data.Dictionary;
import com.fr.form.ui.DictionaryEditor;
import com.fr.form.ui.Widget;
import com.fr.report.cell.TemplateCellElement;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Helpers on cell values and cell widgets.
 */
public class CellUtils {

    private CellUtils() {
    }

    /**
     * The value painted on a transparent image of the given size in pixels.
     */
    public static Image value2Image(Object value, int resolution, Style style, int width, int height) {
        return paint(value, resolution, style, width, height, false);
    }

    /**
     * The value painted over the background of its style on an image of the given size.
     */
    public static Image value2ImageWithBackground(Object value, int resolution, Style style, int width, int height) {
        return paint(value, resolution, style, width, height, true);
    }

    /**
     * Both public painters end here. The background, when asked for, is painted before the
     * content, so the content always lies on top.
     */
    private static Image paint(Object value, int resolution, Style style, int width, int height, boolean background) {
        // BufferedImage throws on a width or height of 0 or less, so the image is at least 1 by 1
        // pixel. ARGB leaves every unpainted pixel transparent.
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // A null style paints with the default style.
            Style s = style == null ? Style.DEFAULT_STYLE : style;
            if (background) {
                Style.paintBackground(g, s, width, height);
            }
            Style.paintContent(g, value, s, width, height, resolution);
        } finally {
            // Disposed in finally so the graphics is released even when painting throws.
            g.dispose();
        }
        return image;
    }

    /**
     * The dictionary of the widget of the cell; null when the widget has none.
     */
    public static Dictionary getDictionary(TemplateCellElement ce) {
        // A null cell or a cell without widget gives null, the same as a widget that is not a
        // DictionaryEditor.
        Widget widget = ce == null ? null : ce.getWidget();
        return widget instanceof DictionaryEditor ? ((DictionaryEditor) widget).getDictionary() : null;
    }

    /**
     * Gives the widget of the cell the dictionary, when the widget takes one.
     */
    public static void setDictionary(TemplateCellElement ce, Dictionary dictionary) {
        // Does nothing for a null cell or a widget that takes no dictionary.
        Widget widget = ce == null ? null : ce.getWidget();
        if (widget instanceof DictionaryEditor) {
            ((DictionaryEditor) widget).setDictionary(dictionary);
        }
    }
}
