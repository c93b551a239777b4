package com.fr.base.background;

import com.fr.general.Background;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;

/**
 * A background filled with one color; a null color paints nothing.
 */
public class ColorBackground extends Background {

    private Color color;

    public ColorBackground() {
    }

    private ColorBackground(Color color) {
        this.color = color;
    }

    public static ColorBackground getInstance(Color color) {
        return new ColorBackground(color);
    }

    public Color getColor() {
        return color;
    }

    public void paint(Graphics g, Shape shape) {
        if (color == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // The old paint is restored so later drawing on the same graphics is not tinted.
        Paint old = g2d.getPaint();
        g2d.setPaint(color);
        g2d.fill(shape);
        g2d.setPaint(old);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String rgb = reader.getAttrAsString("color", null);
            // The attribute holds ARGB with alpha kept, matching getRGB in writeXML, so
            // transparency survives a round trip. No attribute gives a null color.
            this.color = rgb == null ? null : new Color(reader.getAttrAsInt("color", 0), true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (color != null) {
            // A null color writes no attribute and so reads back as null.
            writer.attr("color", color.getRGB());
        }
    }

    public boolean equals(Object o) {
        if (!(o instanceof ColorBackground)) {
            return false;
        }
        Color other = ((ColorBackground) o).color;
        return color == null ? other == null : color.equals(other);
    }

    public int hashCode() {
        return color == null ? 0 : color.hashCode();
    }

    public String toString() {
        return "ColorBackground[" + color + "]";
    }
}
