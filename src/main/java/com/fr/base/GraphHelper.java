package com.fr.base;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Java2D helpers: font metrics, border line styles, images laid out in a cell, text lines.
 */
public class GraphHelper {

    /**
     * A one-pixel image serves only as a source of Graphics2D for measuring, so no screen
     * component is needed.
     */
    private static final BufferedImage METRICS_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

    private GraphHelper() {
    }

    /**
     * @param font the font
     * @return the metrics of the font (fractional metrics off, like a screen)
     */
    public static FontMetrics getFontMetrics(Font font) {
        Graphics2D g = METRICS_IMAGE.createGraphics();
        try {
            return g.getFontMetrics(font);
        } finally {
            // Each call disposes its own graphics, so repeated lookups don't accumulate graphics
            // objects.
            g.dispose();
        }
    }

    /**
     * The width in pixels of a border line style ({@link Style#LINE_NONE} and the other LINE_ constants).
     *
     * @param lineStyle the line style
     * @return the width, 0 for no line
     */
    public static int getLineStyleSize(int lineStyle) {
        switch (lineStyle) {
            case Style.LINE_NONE:
                return 0;
            case Style.LINE_MEDIUM:
            case Style.LINE_MEDIUM_DASH:
            case Style.LINE_MEDIUM_DASH_DOT:
            case Style.LINE_MEDIUM_DASH_DOT_DOT:
            case Style.LINE_SLANTED_DASH_DOT:
                return 2;
            case Style.LINE_THICK:
            case Style.LINE_DOUBLE:
                return 3;
            default:
                // Other non-negative styles (thin, dash, dot, hair) are one pixel wide. Negative
                // values draw nothing.
                return lineStyle < 0 ? 0 : 1;
        }
    }

    /**
     * @return the stroke that draws a line of the style (the line of a double style is drawn twice)
     */
    private static Stroke createStroke(int lineStyle) {
        // A double line is drawn as two one-pixel strokes instead of one three-pixel stroke; see
        // drawLine.
        float width = lineStyle == Style.LINE_DOUBLE ? 1f : getLineStyleSize(lineStyle);
        float[] dash = null;
        switch (lineStyle) {
            case Style.LINE_DASH:
            case Style.LINE_MEDIUM_DASH:
                dash = new float[]{6, 3};
                break;
            case Style.LINE_HAIR:
            case Style.LINE_DOT:
                dash = new float[]{1, 2};
                break;
            case Style.LINE_DASH_DOT:
            case Style.LINE_MEDIUM_DASH_DOT:
            case Style.LINE_SLANTED_DASH_DOT:
                dash = new float[]{6, 3, 1, 3};
                break;
            case Style.LINE_DASH_DOT_DOT:
            case Style.LINE_MEDIUM_DASH_DOT_DOT:
                dash = new float[]{6, 3, 1, 3, 1, 3};
                break;
            default:
                break;
        }
        // A miter limit of 10 is the BasicStroke default. Dash phase 0 starts every line on a
        // dash.
        return dash == null ? new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER)
                : new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f);
    }

    /**
     * Draws a line of a border line style with the current color; no line for LINE_NONE.
     */
    public static void drawLine(Graphics g, double x1, double y1, double x2, double y2, int lineStyle) {
        // Styles without a line return before the stroke is changed.
        if (getLineStyleSize(lineStyle) <= 0) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Stroke old = g2d.getStroke();
        g2d.setStroke(createStroke(lineStyle));
        if (lineStyle == Style.LINE_DOUBLE) {
            // A mostly horizontal line is shifted one pixel up and one down; other lines are
            // shifted left and right. The two strokes end up two pixels apart around the given
            // line.
            boolean horizontal = Math.abs(y2 - y1) < Math.abs(x2 - x1);
            double dx = horizontal ? 0 : 1;
            double dy = horizontal ? 1 : 0;
            g2d.draw(new Line2D.Double(x1 - dx, y1 - dy, x2 - dx, y2 - dy));
            g2d.draw(new Line2D.Double(x1 + dx, y1 + dy, x2 + dx, y2 + dy));
        } else {
            g2d.draw(new Line2D.Double(x1, y1, x2, y2));
        }
        // The caller's stroke is put back so its later drawing is unaffected.
        g2d.setStroke(old);
    }

    /**
     * Draws the image in a width x height area with an image layout of the style
     * ({@link Style#IMAGE_TILED}, IMAGE_CENTER, IMAGE_EXTEND, IMAGE_DEFAULT).
     */
    public static void paintImage(Graphics g, int width, int height, Image image, int layout) {
        if (image == null) {
            return;
        }
        int iw = image.getWidth(null);
        int ih = image.getHeight(null);
        // getWidth/getHeight give -1 while the size is unknown. Unknown or empty images draw
        // nothing.
        if (iw <= 0 || ih <= 0) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // The interpolation hint is set on the caller's graphics and stays set after return.
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        switch (layout) {
            case Style.IMAGE_TILED: {
                // Tiles are drawn on a clipped copy, so the last partial row and column stop at
                // the area edge. The caller's clip stays unchanged.
                Graphics2D tg = (Graphics2D) g2d.create();
                tg.clipRect(0, 0, width, height);
                for (int y = 0; y < height; y += ih) {
                    for (int x = 0; x < width; x += iw) {
                        tg.drawImage(image, x, y, null);
                    }
                }
                tg.dispose();
                break;
            }
            case Style.IMAGE_EXTEND:
                g2d.drawImage(image, 0, 0, width, height, null);
                break;
            case Style.IMAGE_ADJUST: {
                // Fit inside the area, keeping the aspect ratio. A 200x100 image in a 100x100 area
                // gets scale 0.5 and is drawn 100x50 at (0, 25).
                double scale = Math.min((double) width / iw, (double) height / ih);
                int w = (int) (iw * scale);
                int h = (int) (ih * scale);
                g2d.drawImage(image, (width - w) / 2, (height - h) / 2, w, h, null);
                break;
            }
            case Style.IMAGE_CENTER:
                // Drawn at natural size. An image larger than the area gets negative offsets and
                // overflows every side equally.
                g2d.drawImage(image, (width - iw) / 2, (height - ih) / 2, null);
                break;
            default:
                g2d.drawImage(image, 0, 0, null);
        }
    }

    /**
     * @return a width x height image with the image drawn by the image layout of the style
     */
    public static BufferedImage createBufferedImageFromImageWithLayout(Image image, int width, int height, Style style) {
        // BufferedImage rejects zero sizes, hence the minimum of 1. paintImage still gets the raw
        // width and height.
        BufferedImage result = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        // A null style uses the image layout of DEFAULT_STYLE.
        paintImage(g, width, height, image, (style == null ? Style.DEFAULT_STYLE : style).getImageLayout());
        g.dispose();
        return result;
    }

    /**
     * Splits the text in lines: at line breaks, and when wrap is on, also where a line grows wider
     * than the width (at a space when there is one, else between characters).
     */
    public static List splitLines(String text, FontMetrics fm, int width, boolean wrap) {
        List lines = new ArrayList();
        // CRLF is replaced before lone CR, so CRLF counts as one break. Limit -1 keeps trailing
        // empty paragraphs, so "a\n" gives the lines "a" and "".
        String[] paragraphs = text.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1);
        for (int p = 0; p < paragraphs.length; p++) {
            String para = paragraphs[p];
            if (!wrap || width <= 0) {
                lines.add(para);
                continue;
            }
            int start = 0;
            while (start < para.length()) {
                int end = start;
                int lastSpace = -1;
                // The loop grows while start..end fits. Each step measures the whole prefix, so
                // cost grows with the square of the line length.
                while (end < para.length() && fm.stringWidth(para.substring(start, end + 1)) <= width) {
                    if (para.charAt(end) == ' ') {
                        lastSpace = end;
                    }
                    end++;
                }
                if (end == para.length()) {
                    lines.add(para.substring(start));
                    break;
                }
                // When not even one character fits, one is taken anyway so that start always
                // advances.
                if (end == start) {
                    end = start + 1;
                } else if (lastSpace > start) {
                    end = lastSpace + 1;
                }
                lines.add(para.substring(start, end));
                start = end;
            }
            // An empty paragraph never enters the loop, so it is added here as one empty line.
            if (para.length() == 0) {
                lines.add("");
            }
        }
        return lines;
    }
}
