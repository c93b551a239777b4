package com.fr.base.background;

import com.fr.general.Background;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.util.Objects;

/**
 * A background filled with an 8x8 pattern of a foreground color on a background color.
 */
public class PatternBackground extends Background {

    /** the 8x8 patterns, one byte a row, a set bit is a foreground pixel */
    private static final int[][] PATTERNS = {
            {0xAA, 0x55, 0xAA, 0x55, 0xAA, 0x55, 0xAA, 0x55}, // 50% grey
            {0x88, 0x22, 0x88, 0x22, 0x88, 0x22, 0x88, 0x22}, // 25% grey
            {0x80, 0x00, 0x08, 0x00, 0x80, 0x00, 0x08, 0x00}, // 12.5% grey
            {0xFF, 0x00, 0x00, 0x00, 0xFF, 0x00, 0x00, 0x00}, // horizontal stripes
            {0x88, 0x88, 0x88, 0x88, 0x88, 0x88, 0x88, 0x88}, // vertical stripes
            {0x11, 0x22, 0x44, 0x88, 0x11, 0x22, 0x44, 0x88}, // diagonal stripes
            {0x88, 0x44, 0x22, 0x11, 0x88, 0x44, 0x22, 0x11}, // reverse diagonal stripes
            {0xFF, 0x88, 0x88, 0x88, 0xFF, 0x88, 0x88, 0x88}, // grid
    };

    private int patternIndex;
    private Color foreground = Color.BLACK;
    private Color background = Color.WHITE;

    public PatternBackground() {
    }


    public Color getForeground() {
        return foreground;
    }

    public Color getBackground() {
        return background;
    }

    public void paint(Graphics g, Shape shape) {
        // abs and modulo keep any index within the table, e.g. 10 gives 2 and -3 gives 3.
        int[] rows = PATTERNS[Math.abs(patternIndex) % PATTERNS.length];
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        // A null color becomes 0, a fully transparent pixel.
        int fg = foreground == null ? 0 : foreground.getRGB();
        int bg = background == null ? 0 : background.getRGB();
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                // Bit 7 is the leftmost pixel, e.g. a row 0xAA sets pixels x = 0, 2, 4, 6.
                image.setRGB(x, y, (rows[y] & (0x80 >> x)) != 0 ? fg : bg);
            }
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint old = g2d.getPaint();
        // The texture is anchored at 0,0, so the tiles line up across shapes painted on the same
        // graphics.
        g2d.setPaint(new TexturePaint(image, new Rectangle(0, 0, 8, 8)));
        g2d.fill(shape);
        // Restored so later drawing on the same graphics keeps its own paint.
        g2d.setPaint(old);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            this.patternIndex = reader.getAttrAsInt("patternIndex", 0);
            // Colors keep their alpha. Missing attributes give black on white, the same defaults
            // as the fields.
            this.foreground = new Color(reader.getAttrAsInt("foreground", Color.BLACK.getRGB()), true);
            this.background = new Color(reader.getAttrAsInt("background", Color.WHITE.getRGB()), true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("patternIndex", patternIndex);
        if (foreground != null) {
            writer.attr("foreground", foreground.getRGB());
        }
        if (background != null) {
            writer.attr("background", background.getRGB());
        }
    }

    public boolean equals(Object o) {
        if (!(o instanceof PatternBackground)) {
            return false;
        }
        PatternBackground p = (PatternBackground) o;
        return patternIndex == p.patternIndex && Objects.equals(foreground, p.foreground) && Objects.equals(background, p.background);
    }

    public int hashCode() {
        // Uses the same three fields as equals, so equal backgrounds hash alike.
        return patternIndex * 31 + (foreground == null ? 0 : foreground.hashCode()) + (background == null ? 0 : background.hashCode());
    }
}
