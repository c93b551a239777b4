package com.fr.report.cell.painter;

import com.fr.base.GraphHelper;
import com.fr.base.Style;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One part of a cell cut by bias lines: the wedge between two angles, measured at the corner the
 * lines start from (top left, or bottom left for back slashes) from the horizontal edge (0) to the
 * vertical edge (90). Its text is laid on the text lines that fit in the wedge.
 */
class BiasZone {

    /** the first part, its text near the start edge */
    static final int FIRST = 1;
    /** the last part, its text near the far edge */
    static final int LAST = 2;
    /** a middle part, its text in the middle */
    static final int MIDDLE = 3;

    private final Rectangle2D bound;
    private final double lowAngle;
    private final double highAngle;
    private final String text;
    private final Style style;
    private final int type;
    private final boolean center;
    private final boolean backSlash;

    /**
     * The angles may come in either order and are sorted into low and high. A null style falls
     * back to the default style.
     */
    BiasZone(Rectangle2D bound, double angle1, double angle2, String text, Style style, int type,
             boolean center, boolean backSlash) {
        this.bound = bound;
        this.lowAngle = Math.min(angle1, angle2);
        this.highAngle = Math.max(angle1, angle2);
        this.text = text;
        this.style = style == null ? Style.DEFAULT_STYLE : style;
        this.type = type;
        this.center = center;
        this.backSlash = backSlash;
    }

    /**
     * Draws the text of the zone; graphics are translated to the corner the lines start from.
     */
    public void paintZone(Graphics2D g2d, int topBorderStyle) {
        // Blank text paints nothing.
        if (text == null || text.trim().length() == 0) {
            return;
        }
        FontMetrics fm = GraphHelper.getFontMetrics(style.getFRFont());
        int lineHeight = fm.getHeight();
        // With a top border, the first line starts one unit down, clear of the border.
        List<BiasLineSpan> spans = createSpans(lineHeight, topBorderStyle == 0 ? 0 : 1);
        // No line fits in the wedge, so the text is not painted.
        if (spans.isEmpty()) {
            return;
        }
        BiasLine line = layout(spans);
        line.paintBiasLine(g2d, center, lineHeight);
    }

    /**
     * The spans of the text lines inside the wedge, from the top of the cell to its bottom.
     */
    private List<BiasLineSpan> createSpans(int lineHeight, double offset) {
        double width = bound.getWidth();
        double height = bound.getHeight();
        double low = Math.toRadians(lowAngle);
        double high = Math.toRadians(highAngle);
        List<BiasLineSpan> spans = new ArrayList<BiasLineSpan>();
        // d is the distance of the text line from the edge the lines start at
        for (double d = offset; d + lineHeight <= height; d += lineHeight) {
            // every point of the band must be in the wedge: x >= t / tan(high) for the farthest
            // t, x <= t / tan(low) for the nearest t
            double xStart = highAngle >= 90 ? 0 : (d + lineHeight) / Math.tan(high);
            // At a low angle of 0 the wedge reaches the far edge. Dividing by tan(0) is skipped.
            // Example: low 30, d 20 gives 20 / tan(30), about 34.6. With a high angle of 60 and
            // line height 12, the first line starts at 12 / tan(60), about 6.9.
            double xEnd = lowAngle <= 0 ? width : Math.min(width, d / Math.tan(low));
            // Keeps the span inside the left edge of the cell.
            xStart = Math.max(0, xStart);
            if (xEnd - xStart > 0) {
                // For back slashes the origin is the bottom left corner and lines go up, so a
                // band's top is at -(d + lineHeight).
                double top = backSlash ? -(d + lineHeight) : d;
                spans.add(new BiasLineSpan(new Point2D.Double(xStart, top), new Point2D.Double(xEnd, top)));
            }
        }
        if (backSlash) {
            // lines were found from the bottom up
            Collections.reverse(spans);
        }
        return spans;
    }

    /**
     * Splits the text over the fewest spans that hold it, placed by the kind of the zone.
     */
    private BiasLine layout(List<BiasLineSpan> spans) {
        int n = spans.size();
        BiasLine best = null;
        // Tries 1, 2, ... spans until the text fits. If it never fits, the layout on all n spans
        // is kept.
        for (int k = 1; k <= n; k++) {
            // FIRST takes the first k spans, LAST the last k, MIDDLE k centred. Example: n 5, k 2
            // gives from 1.
            int from = type == FIRST ? 0 : type == LAST ? n - k : (n - k) / 2;
            BiasLine line = new BiasLine(text, style);
            List<BiasLineSpan> part = spans.subList(from, from + k);
            line.initial(part.toArray(new BiasLineSpan[k]));
            best = line;
            if (holdsAll(line)) {
                break;
            }
        }
        return best;
    }

    /**
     * True when the laid-out lines hold at least as many characters as the text. Spaces are left
     * out of both counts.
     */
    private boolean holdsAll(BiasLine line) {
        StringBuilder sb = new StringBuilder();
        List lines = line.getStringInLine();
        for (int i = 0; i < lines.size(); i++) {
            sb.append(lines.get(i));
        }
        return sb.toString().replace(" ", "").length() >= text.replace(" ", "").length();
    }
}
