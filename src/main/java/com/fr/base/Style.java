package com.fr.base;

import com.fr.general.Background;
import com.fr.general.FRFont;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The style of a cell: font, background, value format, alignments, text layout, rotation,
 * paddings and four borders. A Style is immutable: every deriveX returns a new Style.
 * Alignment values are those of javax.swing.SwingConstants (CENTER 0, TOP 1, LEFT 2, BOTTOM 3, RIGHT 4).
 */
public class Style implements Serializable, Cloneable {

    /** border line styles (the codes of Excel) */
    public static final int LINE_NONE = 0;
    public static final int LINE_THIN = 1;
    public static final int LINE_MEDIUM = 2;
    public static final int LINE_DASH = 3;
    public static final int LINE_HAIR = 4;
    public static final int LINE_THICK = 5;
    public static final int LINE_DOUBLE = 6;
    public static final int LINE_DOT = 7;
    public static final int LINE_MEDIUM_DASH = 8;
    public static final int LINE_DASH_DOT = 9;
    public static final int LINE_MEDIUM_DASH_DOT = 10;
    public static final int LINE_DASH_DOT_DOT = 11;
    public static final int LINE_MEDIUM_DASH_DOT_DOT = 12;
    public static final int LINE_SLANTED_DASH_DOT = 13;

    /** alignments */
    public static final int CENTER = 0;
    public static final int TOP = 1;
    public static final int LEFT = 2;
    public static final int BOTTOM = 3;
    public static final int RIGHT = 4;
    /** horizontal alignment: the characters spread over the width */
    public static final int DISTRIBUTED = 6;

    /** text styles */
    public static final int TEXTSTYLE_WRAPTEXT = 0;
    public static final int TEXTSTYLE_SINGLELINE = 1;
    public static final int TEXTSTYLE_SINGLELINEADJUSTFONT = 2;
    public static final int TEXTSTYLE_MULTILINEADJUSTFONT = 3;

    /** vertical text: 1 writes the characters top to bottom */
    public static final int HORIZONTALTEXT = 0;
    public static final int VERTICALTEXT = 1;

    /** image layouts */
    public static final int IMAGE_TILED = 0;
    public static final int IMAGE_CENTER = 1;
    public static final int IMAGE_EXTEND = 2;
    public static final int IMAGE_DEFAULT = 3;
    public static final int IMAGE_ADJUST = 4;

    /** the default padding in pixels */
    public static final int DEFAULT_PADDING = 2;

    /** the default style: default font, no background, no format, left and middle, wrapped text, no borders */
    public static final Style DEFAULT_STYLE = new Style();

    /**
     * Never null when set through deriveFRFont, which maps null to the default font.
     */
    private FRFont frFont = FRFont.getInstance();
    private Background background = null;
    private Format format = null;
    private int horizontalAlignment = LEFT;
    private int verticalAlignment = CENTER;
    private int textStyle = TEXTSTYLE_WRAPTEXT;
    private int verticalText = HORIZONTALTEXT;
    private int textDirection = 0;
    private int rotation = 0;
    private int imageLayout = IMAGE_CENTER;
    private int paddingLeft = DEFAULT_PADDING;
    private int paddingRight = DEFAULT_PADDING;
    private int lineSpacing = 0;
    private int borderTop = LINE_NONE;
    private Color borderTopColor = Color.BLACK;
    private int borderLeft = LINE_NONE;
    private Color borderLeftColor = Color.BLACK;
    private int borderBottom = LINE_NONE;
    private Color borderBottomColor = Color.BLACK;
    private int borderRight = LINE_NONE;
    private Color borderRightColor = Color.BLACK;

    protected Style() {
    }

    /**
     * A style with the same properties as the other style.
     */
    protected Style(Style other) {
        // Copies field by field: a new field must be added here and to equals. Deriving needs no
        // change, because copy() clones every field.
        this.frFont = other.frFont;
        this.background = other.background;
        this.format = other.format;
        this.horizontalAlignment = other.horizontalAlignment;
        this.verticalAlignment = other.verticalAlignment;
        this.textStyle = other.textStyle;
        this.verticalText = other.verticalText;
        this.textDirection = other.textDirection;
        this.rotation = other.rotation;
        this.imageLayout = other.imageLayout;
        this.paddingLeft = other.paddingLeft;
        this.paddingRight = other.paddingRight;
        this.lineSpacing = other.lineSpacing;
        this.borderTop = other.borderTop;
        this.borderTopColor = other.borderTopColor;
        this.borderLeft = other.borderLeft;
        this.borderLeftColor = other.borderLeftColor;
        this.borderBottom = other.borderBottom;
        this.borderBottomColor = other.borderBottomColor;
        this.borderRight = other.borderRight;
        this.borderRightColor = other.borderRightColor;
    }

    /**
     * @return the default style
     */
    public static Style getInstance() {
        return DEFAULT_STYLE;
    }

    /**
     * Object.clone copies every field and keeps the runtime class, so deriving from a NameStyle
     * gives a NameStyle with the same name. The exception cannot occur because the class is
     * Cloneable; it is wrapped so the derive methods need not declare it.
     */
    private Style copy() {
        try {
            return (Style) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A Style is immutable; the clone is an equal Style.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    // ---- getters ----

    public FRFont getFRFont() {
        return frFont;
    }

    public Background getBackground() {
        return background;
    }

    public Format getFormat() {
        return format;
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public int getVerticalText() {
        return verticalText;
    }

    public int getTextDirection() {
        return textDirection;
    }

    /**
     * @return the rotation of the text in degrees, counterclockwise
     */
    public int getRotation() {
        return rotation;
    }

    public int getImageLayout() {
        return imageLayout;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public int getBorderTop() {
        return borderTop;
    }

    public Color getBorderTopColor() {
        return borderTopColor;
    }

    public int getBorderLeft() {
        return borderLeft;
    }

    public Color getBorderLeftColor() {
        return borderLeftColor;
    }

    public int getBorderBottom() {
        return borderBottom;
    }

    public Color getBorderBottomColor() {
        return borderBottomColor;
    }

    public int getBorderRight() {
        return borderRight;
    }

    public Color getBorderRightColor() {
        return borderRightColor;
    }

    public int getBorderTopWidth() {
        return GraphHelper.getLineStyleSize(borderTop);
    }

    public int getBorderLeftWidth() {
        return GraphHelper.getLineStyleSize(borderLeft);
    }

    // ---- derive ----

    public Style deriveFRFont(FRFont font) {
        Style s = copy();
        // Null stands for the default font. The other derive methods keep null as given: no
        // background, no format, and a null border colour is painted black.
        s.frFont = font == null ? FRFont.getInstance() : font;
        return s;
    }

    public Style deriveBackground(Background background) {
        Style s = copy();
        s.background = background;
        return s;
    }

    public Style deriveFormat(Format format) {
        Style s = copy();
        s.format = format;
        return s;
    }

    public Style deriveHorizontalAlignment(int alignment) {
        Style s = copy();
        s.horizontalAlignment = alignment;
        return s;
    }

    public Style deriveVerticalAlignment(int alignment) {
        Style s = copy();
        s.verticalAlignment = alignment;
        return s;
    }

    public Style deriveTextStyle(int textStyle) {
        Style s = copy();
        s.textStyle = textStyle;
        return s;
    }

    public Style deriveVerticalText(int verticalText) {
        Style s = copy();
        s.verticalText = verticalText;
        return s;
    }

    public Style deriveTextDirection(int textDirection) {
        Style s = copy();
        s.textDirection = textDirection;
        return s;
    }

    public Style deriveRotation(int rotation) {
        Style s = copy();
        s.rotation = rotation;
        return s;
    }

    public Style deriveImageLayout(int imageLayout) {
        Style s = copy();
        s.imageLayout = imageLayout;
        return s;
    }

    public Style derivePaddingLeft(int padding) {
        Style s = copy();
        s.paddingLeft = padding;
        return s;
    }

    public Style derivePaddingRight(int padding) {
        Style s = copy();
        s.paddingRight = padding;
        return s;
    }

    public Style deriveLineSpacing(int lineSpacing) {
        Style s = copy();
        s.lineSpacing = lineSpacing;
        return s;
    }

    public Style deriveBorderTop(int lineStyle, Color color) {
        Style s = copy();
        s.borderTop = lineStyle;
        s.borderTopColor = color;
        return s;
    }

    public Style deriveBorderLeft(int lineStyle, Color color) {
        Style s = copy();
        s.borderLeft = lineStyle;
        s.borderLeftColor = color;
        return s;
    }

    public Style deriveBorderBottom(int lineStyle, Color color) {
        Style s = copy();
        s.borderBottom = lineStyle;
        s.borderBottomColor = color;
        return s;
    }

    public Style deriveBorderRight(int lineStyle, Color color) {
        Style s = copy();
        s.borderRight = lineStyle;
        s.borderRightColor = color;
        return s;
    }

    /**
     * Sets the four borders at once, in the order top, bottom, left, right.
     */
    public Style deriveBorder(int top, Color topColor, int bottom, Color bottomColor,
                              int left, Color leftColor, int right, Color rightColor) {
        // Mind the parameter order: top, bottom, left, right, unlike the top, left, bottom, right
        // order used for painting and css.
        Style s = copy();
        s.borderTop = top;
        s.borderTopColor = topColor;
        s.borderBottom = bottom;
        s.borderBottomColor = bottomColor;
        s.borderLeft = left;
        s.borderLeftColor = leftColor;
        s.borderRight = right;
        s.borderRightColor = rightColor;
        return s;
    }

    // ---- text of values ----

    /**
     * The text of a value: formatted by the format when it fits the value, else its plain text
     * (whole numbers without ".0", dates as yyyy-MM-dd or yyyy-MM-dd HH:mm:ss).
     *
     * @param value  the value
     * @param format the format, may be null
     * @return the text, "" for null
     */
    public static String valueToText(Object value, Format format) {
        if (value == null) {
            return "";
        }
        if (format != null) {
            try {
                if (value instanceof String && format instanceof NumberFormat) {
                    // The text is trimmed and parsed as a BigDecimal, so " 12.5 " is formatted as
                    // a number. Text that is not a number comes back untrimmed and unformatted.
                    String str = ((String) value).trim();
                    try {
                        return format.format(new BigDecimal(str));
                    } catch (NumberFormatException e) {
                        return (String) value;
                    }
                }
                // Numbers and dates go to any format. Other values go only to a format that is
                // neither a NumberFormat nor a DateFormat, and otherwise fall to the plain text
                // below.
                if (value instanceof Number || value instanceof Date || !(format instanceof NumberFormat || format instanceof DateFormat)) {
                    return format.format(value);
                }
            } catch (IllegalArgumentException e) {
                // the format does not fit the value: the plain text is used
            }
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            // BigDecimal cannot hold NaN or infinity, so these keep the text of Double ("NaN",
            // "Infinity").
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return String.valueOf(d);
            }
            // Goes through the shortest decimal text of the double: 3.0 gives "3", 2.50 gives
            // "2.5", 1.0E20 gives "100000000000000000000". A Float is widened first, so 0.1f gives
            // "0.10000000149011612".
            return new BigDecimal(String.valueOf(d)).stripTrailingZeros().toPlainString();
        }
        if (value instanceof BigDecimal) {
            // Trailing zeros are kept: 1.50 stays "1.50".
            return ((BigDecimal) value).toPlainString();
        }
        // Must come before the Date check: java.sql.Time is a Date and would otherwise be printed
        // with a date.
        if (value instanceof java.sql.Time) {
            return new SimpleDateFormat("HH:mm:ss").format((Date) value);
        }
        if (value instanceof Date) {
            Calendar c = Calendar.getInstance();
            c.setTime((Date) value);
            // A java.sql.Date is always date-only. Any other Date is date-only only when it falls
            // exactly on midnight in the default time zone.
            boolean dateOnly = value instanceof java.sql.Date || (c.get(Calendar.HOUR_OF_DAY) == 0
                    && c.get(Calendar.MINUTE) == 0 && c.get(Calendar.SECOND) == 0 && c.get(Calendar.MILLISECOND) == 0);
            // SimpleDateFormat is not thread-safe, so a new one is made per call and none is
            // shared.
            return new SimpleDateFormat(dateOnly ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return value.toString();
    }

    /**
     * For the text styles that adjust the font (2 and 3), returns the style with the font made
     * smaller until the text fits the cell; other styles are returned as they are.
     *
     * @param width      the cell width in pixels
     * @param height     the cell height in pixels
     * @param text       the text
     * @param style      the style
     * @param resolution dots per inch
     * @return the style to draw the text with
     */
    public static Style modCellStyleString(int width, int height, String text, Style style, int resolution) {
        if (style == null || text == null || text.length() == 0
                || (style.textStyle != TEXTSTYLE_SINGLELINEADJUSTFONT && style.textStyle != TEXTSTYLE_MULTILINEADJUSTFONT)) {
            return style;
        }
        // Paddings are taken off the width only; the height is used whole.
        int textWidth = width - style.paddingLeft - style.paddingRight;
        FRFont font = style.frFont;
        float size = font.getSize2D();
        // Shrinks in half-point steps and stops at 1 even if the text still does not fit. A size
        // of 12 that first fits at 9 is tried at 12, 11.5, 11, 10.5, 10, 9.5 and 9: seven sizes.
        while (size > 1f && !fits(text, font.applySize(size), style, textWidth, height, resolution)) {
            size -= 0.5f;
        }
        // A style that needs no shrinking comes back as the same instance.
        return size == font.getSize2D() ? style : style.deriveFRFont(font.applySize(size));
    }

    private static boolean fits(String text, FRFont font, Style style, int width, int height, int resolution) {
        FontMetrics fm = GraphHelper.getFontMetrics(font.deriveFont(font.getShowSize(resolution)));
        // Multi-line text is wrapped to the width and checked for height only. Each line counts
        // its line spacing, the last one included.
        boolean wrap = style.textStyle == TEXTSTYLE_MULTILINEADJUSTFONT;
        List lines = GraphHelper.splitLines(text, fm, width, wrap);
        if (wrap) {
            return lines.size() * (fm.getHeight() + style.lineSpacing) <= height;
        }
        for (int i = 0; i < lines.size(); i++) {
            if (fm.stringWidth((String) lines.get(i)) > width) {
                return false;
            }
        }
        // A single line is accepted even when it is taller than the cell, as long as it fits the
        // width.
        return lines.size() * fm.getHeight() <= height || lines.size() == 1;
    }

    // ---- painting ----

    /**
     * Paints the background of the style in the area (0, 0, width, height).
     */
    public static void paintBackground(Graphics2D g, Style style, double width, double height) {
        if (style == null || style.background == null) {
            return;
        }
        style.background.paint(g, new Rectangle2D.Double(0, 0, width, height));
    }

    /**
     * Paints the four borders of the style around the area (0, 0, width, height).
     */
    public static void paintBorder(Graphics2D g, Style style, double width, double height) {
        if (style == null) {
            return;
        }
        Color old = g.getColor();
        // Null colours are painted black. Sides are drawn top, left, bottom, right, so later sides
        // cover earlier ones at the corners.
        if (style.borderTop != LINE_NONE) {
            g.setColor(style.borderTopColor == null ? Color.BLACK : style.borderTopColor);
            GraphHelper.drawLine(g, 0, 0, width, 0, style.borderTop);
        }
        if (style.borderLeft != LINE_NONE) {
            g.setColor(style.borderLeftColor == null ? Color.BLACK : style.borderLeftColor);
            GraphHelper.drawLine(g, 0, 0, 0, height, style.borderLeft);
        }
        if (style.borderBottom != LINE_NONE) {
            g.setColor(style.borderBottomColor == null ? Color.BLACK : style.borderBottomColor);
            GraphHelper.drawLine(g, 0, height, width, height, style.borderBottom);
        }
        if (style.borderRight != LINE_NONE) {
            g.setColor(style.borderRightColor == null ? Color.BLACK : style.borderRightColor);
            GraphHelper.drawLine(g, width, 0, width, height, style.borderRight);
        }
        g.setColor(old);
    }

    /**
     * Paints a value in the area (0, 0, width, height): a Painter paints itself, an image is laid
     * out by the image layout, any other value is drawn as its text.
     */
    public static void paintContent(Graphics2D g, Object value, Style style, int width, int height, int resolution) {
        if (value == null) {
            return;
        }
        // A null style paints as the default style.
        if (style == null) {
            style = DEFAULT_STYLE;
        }
        // Painters and images are checked before text, so the format never applies to them.
        if (value instanceof Painter) {
            ((Painter) value).paint(g, width, height, resolution, style);
        } else if (value instanceof Image) {
            GraphHelper.paintImage(g, width, height, (Image) value, style.imageLayout);
        } else {
            String text = valueToText(value, style.format);
            paintText(g, text, modCellStyleString(width, height, text, style, resolution), width, height, resolution);
        }
    }

    /**
     * Draws the text on one line in the box (x, y, width, one line high), aligned by the style.
     */
    public static void paintCellStyleString(Graphics2D g, int x, int y, String text, Style style, int width) {
        if (text == null) {
            return;
        }
        if (style == null) {
            style = DEFAULT_STYLE;
        }
        // Sized at 96 dpi whatever the device, unlike paintText, which uses the given resolution.
        Font font = style.frFont.deriveFont(style.frFont.getShowSize(96));
        FontMetrics fm = g.getFontMetrics(font);
        // Works on a copy, so the clip, font, colour and hint do not reach the caller's graphics;
        // the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.clipRect(x, y, width, fm.getHeight());
        g2.setFont(font);
        g2.setColor(style.frFont.getForeground());
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        int tx = alignX(style, fm.stringWidth(text), width);
        drawTextLine(g2, style.frFont, fm, text, x + tx, y + fm.getAscent());
        g2.dispose();
    }

    private static int alignX(Style style, int textWidth, int width) {
        // Centre ignores the paddings, right uses only the right padding, and left, distributed
        // and any other value start at the left padding. With width 100, text 40 and paddings of
        // 2: centre 30, right 58, left 2. Text wider than the box gives a negative offset and is
        // clipped.
        switch (style.horizontalAlignment) {
            case CENTER:
                return (width - textWidth) / 2;
            case RIGHT:
                return width - style.paddingRight - textWidth;
            default:
                return style.paddingLeft;
        }
    }

    private static void paintText(Graphics2D g, String text, Style style, int width, int height, int resolution) {
        if (text.length() == 0) {
            return;
        }
        FRFont frFont = style.frFont;
        Font font = frFont.deriveFont(frFont.getShowSize(resolution));
        Graphics2D g2 = (Graphics2D) g.create();
        g2.clipRect(0, 0, width, height);
        g2.setFont(font);
        g2.setColor(frFont.getForeground());
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        FontMetrics fm = g2.getFontMetrics(font);
        int boxWidth = width;
        int boxHeight = height;
        if (style.rotation != 0) {
            // the text is laid out in a box turned by the rotation around the cell centre
            double angle = Math.toRadians(-style.rotation);
            g2.translate(width / 2.0, height / 2.0);
            g2.rotate(angle);
            double cos = Math.abs(Math.cos(angle));
            double sin = Math.abs(Math.sin(angle));
            // Width over cos when the text runs nearer horizontal, else height over sin. A 100×20
            // cell at 30° gives 100 / 0.866 ≈ 115 px; at 90° it gives 20 / 1 = 20. The 0.01 floor
            // keeps the division finite.
            boxWidth = (int) Math.round(cos >= sin ? width / Math.max(cos, 0.01) : height / Math.max(sin, 0.01));
            // One line high: rotated text is never wrapped.
            boxHeight = fm.getHeight();
            g2.translate(-boxWidth / 2.0, -boxHeight / 2.0);
        }
        if (style.verticalText == VERTICALTEXT) {
            paintVerticalText(g2, text, style, fm, boxWidth, boxHeight);
        } else {
            // Only unrotated text in the wrap and multi-line styles is wrapped. Longer lines are
            // cut at the cell edge by the clip.
            boolean wrap = style.rotation == 0 && (style.textStyle == TEXTSTYLE_WRAPTEXT || style.textStyle == TEXTSTYLE_MULTILINEADJUSTFONT);
            List lines = GraphHelper.splitLines(text, fm, boxWidth - style.paddingLeft - style.paddingRight, wrap);
            int lineHeight = fm.getHeight() + style.lineSpacing;
            // The last line has no spacing after it: 3 lines of height 16 with spacing 4 take 3 ×
            // 20 − 4 = 56 px.
            int total = lines.size() * lineHeight - style.lineSpacing;
            int y = alignY(style, total, boxHeight);
            for (int i = 0; i < lines.size(); i++) {
                String line = (String) lines.get(i);
                int lw = fm.stringWidth(line);
                if (style.horizontalAlignment == DISTRIBUTED && line.length() > 1) {
                    // The spare width is shared between the characters. A box of 100, paddings of
                    // 2 and a 66 px line of 5 characters give (96 − 66) / 4 = 7.5 px per gap. A
                    // one-character line is placed by alignX instead.
                    double gap = (double) (boxWidth - style.paddingLeft - style.paddingRight - lw) / (line.length() - 1);
                    double cx = style.paddingLeft;
                    for (int c = 0; c < line.length(); c++) {
                        String ch = line.substring(c, c + 1);
                        drawTextLine(g2, frFont, fm, ch, (int) Math.round(cx), y + fm.getAscent());
                        cx += fm.stringWidth(ch) + gap;
                    }
                } else {
                    drawTextLine(g2, frFont, fm, line, alignX(style, lw, boxWidth), y + fm.getAscent());
                }
                y += lineHeight;
            }
        }
        g2.dispose();
    }

    private static int alignY(Style style, int textHeight, int height) {
        // No vertical padding. A text taller than the box gets a negative top when aligned to the
        // middle or bottom, and what overflows is clipped.
        switch (style.verticalAlignment) {
            case TOP:
                return 0;
            case BOTTOM:
                return height - textHeight;
            default:
                return (height - textHeight) / 2;
        }
    }

    private static void paintVerticalText(Graphics2D g, String text, Style style, FontMetrics fm, int width, int height) {
        // one column of characters from top to bottom; columns go right to left when textDirection is 1
        int lineHeight = fm.getHeight();
        // At least one character per column, even in a box lower than one line. Ten characters at
        // 4 per column give 3 columns of 4, 4 and 2.
        int perColumn = Math.max(1, height / lineHeight);
        int columns = (text.length() + perColumn - 1) / perColumn;
        // Every column is as wide as this one character, whatever characters it holds; each
        // character is centred in its column.
        int columnWidth = fm.charWidth('\u5b57');
        int totalWidth = columns * columnWidth;
        int x0 = alignX(style, totalWidth, width);
        for (int col = 0; col < columns; col++) {
            int start = col * perColumn;
            int end = Math.min(text.length(), start + perColumn);
            int count = end - start;
            // Each column is aligned on its own, so a short last column is placed by itself.
            int y = alignY(style, count * lineHeight, height);
            // Direction 1 mirrors the column order, so the first column is drawn rightmost.
            int colIndex = style.textDirection == 1 ? columns - 1 - col : col;
            int x = x0 + colIndex * columnWidth;
            for (int i = start; i < end; i++) {
                String ch = text.substring(i, i + 1);
                g.drawString(ch, x + (columnWidth - fm.stringWidth(ch)) / 2, y + fm.getAscent());
                y += lineHeight;
            }
        }
    }

    private static void drawTextLine(Graphics2D g, FRFont frFont, FontMetrics fm, String line, int x, int baseline) {
        if (frFont.isShadow()) {
            Color c = g.getColor();
            // The shadow is drawn first, 1 px right and down, so the text covers it.
            g.setColor(Color.LIGHT_GRAY);
            g.drawString(line, x + 1, baseline + 1);
            g.setColor(c);
        }
        int y = baseline;
        if (frFont.isSuperscript()) {
            // Superscript raises the line by a third of the ascent (4 px for an ascent of 12);
            // subscript lowers it by the descent. The underline and strike line follow the moved
            // baseline.
            y -= fm.getAscent() / 3;
        } else if (frFont.isSubscript()) {
            y += fm.getDescent();
        }
        g.drawString(line, x, y);
        int w = fm.stringWidth(line);
        if (frFont.getUnderline() != LINE_NONE) {
            GraphHelper.drawLine(g, x, y + 1 + fm.getDescent() / 2, x + w, y + 1 + fm.getDescent() / 2, frFont.getUnderline());
        }
        if (frFont.isStrikethrough()) {
            int sy = y - fm.getAscent() / 3;
            GraphHelper.drawLine(g, x, sy, x + w, sy, LINE_THIN);
        }
    }

    // ---- css ----

    /**
     * The shared class names for the content of a cell. A style writes all its content css inline
     * ({@link #getContentStyleCssMap()}) and shares no style sheet class, so there are none.
     *
     * @param webObject the web object the cell belongs to
     * @return null: no class
     */
    public String getContentClsCss(Object webObject) {
        return null;
    }

    /**
     * @return the css properties of the text: font, color, decoration, alignment, paddings and wrapping
     */
    public Map getContentStyleCssMap() {
        // LinkedHashMap keeps the insertion order, so the css always comes out in the same order.
        Map map = new LinkedHashMap();
        FRFont font = frFont;
        map.put("font-family", font.getName());
        // 12.0 gives "12pt" and 10.5 gives "10.5pt".
        map.put("font-size", trimNumber(font.getSize2D()) + "pt");
        if (font.isBold()) {
            map.put("font-weight", "bold");
        }
        if (font.isItalic()) {
            map.put("font-style", "italic");
        }
        map.put("color", toHex(font.getForeground()));
        String decoration = "";
        if (font.getUnderline() != LINE_NONE) {
            decoration = "underline";
        }
        if (font.isStrikethrough()) {
            // Underline and strikethrough together give "underline line-through".
            decoration = decoration.length() == 0 ? "line-through" : decoration + " line-through";
        }
        if (decoration.length() > 0) {
            map.put("text-decoration", decoration);
        }
        if (font.isShadow()) {
            map.put("text-shadow", "1px 1px 1px #C0C0C0");
        }
        switch (horizontalAlignment) {
            case CENTER:
                map.put("text-align", "center");
                break;
            case RIGHT:
                map.put("text-align", "right");
                break;
            case DISTRIBUTED:
                map.put("text-align", "justify");
                // text-align-last spreads the only or last line too.
                map.put("text-align-last", "justify");
                break;
            default:
                map.put("text-align", "left");
        }
        switch (verticalAlignment) {
            case TOP:
                map.put("vertical-align", "top");
                break;
            case BOTTOM:
                map.put("vertical-align", "bottom");
                break;
            default:
                map.put("vertical-align", "middle");
        }
        map.put("padding-left", paddingLeft + "px");
        map.put("padding-right", paddingRight + "px");
        if (textStyle == TEXTSTYLE_WRAPTEXT || textStyle == TEXTSTYLE_MULTILINEADJUSTFONT) {
            // pre-wrap keeps spaces and line breaks and still wraps. The single-line styles keep
            // them without wrapping and hide what overflows.
            map.put("white-space", "pre-wrap");
            map.put("word-wrap", "break-word");
        } else {
            map.put("white-space", "pre");
            map.put("overflow", "hidden");
        }
        if (lineSpacing > 0) {
            map.put("line-height", "normal");
            // Line spacing becomes a top margin on the content.
            map.put("margin-top", lineSpacing + "px");
        }
        return map;
    }

    /**
     * The shared class names for the borders. Borders are written inline
     * ({@link #getBorderStyleCssMap()}), so there are none.
     *
     * @return null: no class
     */
    public String getBorderClsCss() {
        return null;
    }

    /**
     * @return the css border properties of the four borders that have a line
     */
    public Map getBorderStyleCssMap() {
        Map map = new LinkedHashMap();
        putBorder(map, "border-top", borderTop, borderTopColor);
        putBorder(map, "border-left", borderLeft, borderLeftColor);
        putBorder(map, "border-bottom", borderBottom, borderBottomColor);
        putBorder(map, "border-right", borderRight, borderRightColor);
        return map;
    }

    /**
     * The borders as JSON for a web widget: "top", "left", "bottom" and "right", each the css
     * border value (for example "1px solid #000000"), only for the borders that have a line.
     *
     * @return the JSON object
     */
    public JSONObject border2JSONObject() throws JSONException {
        Map css = getBorderStyleCssMap();
        JSONObject jo = new JSONObject();
        String[] sides = {"top", "left", "bottom", "right"};
        for (int i = 0; i < sides.length; i++) {
            // Built from the css values, so the JSON and the css always agree.
            Object value = css.get("border-" + sides[i]);
            if (value != null) {
                jo.put(sides[i], value);
            }
        }
        return jo;
    }

    private static void putBorder(Map map, String name, int lineStyle, Color color) {
        if (lineStyle == LINE_NONE) {
            return;
        }
        String css;
        switch (lineStyle) {
            case LINE_DOUBLE:
                css = "double";
                break;
            case LINE_DASH:
            case LINE_MEDIUM_DASH:
            case LINE_DASH_DOT:
            case LINE_MEDIUM_DASH_DOT:
            case LINE_DASH_DOT_DOT:
            case LINE_MEDIUM_DASH_DOT_DOT:
            case LINE_SLANTED_DASH_DOT:
                css = "dashed";
                break;
            case LINE_HAIR:
            case LINE_DOT:
                css = "dotted";
                break;
            // Thin, medium, thick and any unknown code are drawn solid.
            default:
                css = "solid";
        }
        // The width comes from GraphHelper and the colour is written as #RRGGBB; a null colour is
        // black.
        map.put(name, GraphHelper.getLineStyleSize(lineStyle) + "px " + css + " " + toHex(color == null ? Color.BLACK : color));
    }

    private static String trimNumber(float f) {
        // 12.0 gives "12"; a float beyond the int range fails the test and keeps its float text.
        return f == (int) f ? String.valueOf((int) f) : String.valueOf(f);
    }

    private static String toHex(Color c) {
        // The alpha is masked off and the hex is padded to six digits: blue (0, 0, 255) gives
        // "ff", written "#0000FF".
        String hex = Integer.toHexString(c.getRGB() & 0xFFFFFF);
        while (hex.length() < 6) {
            hex = "0" + hex;
        }
        return "#" + hex.toUpperCase();
    }

    // ---- equality ----

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The same class is required, so a Style never equals a NameStyle; NameStyle.equals relies
        // on this for its cast.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        Style s = (Style) o;
        return same(frFont, s.frFont) && same(background, s.background) && same(format, s.format)
                && horizontalAlignment == s.horizontalAlignment && verticalAlignment == s.verticalAlignment
                && textStyle == s.textStyle && verticalText == s.verticalText && textDirection == s.textDirection
                && rotation == s.rotation && imageLayout == s.imageLayout && paddingLeft == s.paddingLeft
                && paddingRight == s.paddingRight && lineSpacing == s.lineSpacing
                && borderTop == s.borderTop && same(borderTopColor, s.borderTopColor)
                && borderLeft == s.borderLeft && same(borderLeftColor, s.borderLeftColor)
                && borderBottom == s.borderBottom && same(borderBottomColor, s.borderBottomColor)
                && borderRight == s.borderRight && same(borderRightColor, s.borderRightColor);
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode() {
        // Covers only some fields, which is enough for equal styles to hash alike. Styles that
        // differ only in colours, paddings, layout or spacing collide.
        int h = frFont == null ? 0 : frFont.hashCode();
        h = h * 31 + (background == null ? 0 : background.hashCode());
        h = h * 31 + (format == null ? 0 : format.hashCode());
        h = h * 31 + horizontalAlignment;
        h = h * 31 + verticalAlignment;
        h = h * 31 + textStyle;
        h = h * 31 + rotation;
        h = h * 31 + borderTop + borderLeft * 3 + borderBottom * 7 + borderRight * 11;
        return h;
    }

    public String toString() {
        // Lists only some properties, so two different styles can print the same.
        return "Style[font=" + frFont + ",background=" + background + ",format=" + format
                + ",hAlign=" + horizontalAlignment + ",vAlign=" + verticalAlignment + ",textStyle=" + textStyle + "]";
    }
}
