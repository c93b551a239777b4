package com.fr.report.cell.painter;

import com.fr.base.GraphHelper;
import com.fr.base.Style;
import com.fr.general.FRFont;
import com.fr.report.cell.cellattr.CurrencyLineAttr;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Graphics;

/**
 * Paints a number in a currency line grid: one column per digit, vertical lines between the
 * columns, a coloured line at the decimal point.
 */
public class CurrencyLinePainter extends TagPainter {

    private String text;
    private CurrencyLineAttr attr;

    public CurrencyLinePainter() {
        this("", new CurrencyLineAttr());
    }

    public CurrencyLinePainter(String text, CurrencyLineAttr attr) {
        this.text = text == null ? "" : text;
        this.attr = attr == null ? new CurrencyLineAttr() : attr;
    }

    public String getText() {
        return text;
    }

    public void paint(Graphics g, int width, int height, int resolution, Style style) {
        int intLength = Math.max(1, attr.getIntegerPartLength());
        int decLength = Math.max(0, attr.getDecimalPartLength());
        int columns = intLength + decLength;
        String[] digits = splitDigits(intLength, decLength);
        Graphics2D g2d = (Graphics2D) g.create();
        try {
            double cellWidth = (double) width / columns;
            g2d.setColor(attr.getLineColor());
            for (int i = 1; i < columns; i++) {
                if (i == intLength) {
                    continue;
                }
                int x = (int) Math.round(i * cellWidth);
                g2d.drawLine(x, 0, x, height);
            }
            if (decLength > 0) {
                g2d.setColor(attr.getDecimalLineColor());
                int x = (int) Math.round(intLength * cellWidth);
                g2d.drawLine(x, 0, x, height);
            }
            FRFont frFont = (style == null ? Style.DEFAULT_STYLE : style).getFRFont();
            Font font = frFont.deriveFont(frFont.getSize2D() * resolution / 72.0F);
            g2d.setFont(font);
            g2d.setColor(frFont.getForeground());
            FontMetrics fm = GraphHelper.getFontMetrics(font);
            int baseline = (height - fm.getHeight()) / 2 + fm.getAscent();
            for (int i = 0; i < columns; i++) {
                if (digits[i] == null) {
                    continue;
                }
                int x = (int) Math.round(i * cellWidth + (cellWidth - fm.stringWidth(digits[i])) / 2);
                g2d.drawString(digits[i], x, baseline);
            }
        } finally {
            g2d.dispose();
        }
    }

    /**
     * The character of each column, right aligned on the integer part; null for an empty column.
     */
    private String[] splitDigits(int intLength, int decLength) {
        String value = text.trim();
        boolean negative = value.startsWith("-");
        if (negative) {
            value = value.substring(1);
        }
        int point = value.indexOf('.');
        String intPart = point < 0 ? value : value.substring(0, point);
        String decPart = point < 0 ? "" : value.substring(point + 1);
        String[] digits = new String[intLength + decLength];
        int pos = intLength - 1;
        for (int i = intPart.length() - 1; i >= 0 && pos >= 0; i--, pos--) {
            digits[pos] = String.valueOf(intPart.charAt(i));
        }
        if (negative && pos >= 0) {
            digits[pos] = "-";
        }
        for (int i = 0; i < decLength; i++) {
            digits[intLength + i] = i < decPart.length() ? String.valueOf(decPart.charAt(i)) : "0";
        }
        return digits;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && CurrencyLineAttr.XML_TAG.equals(reader.getTagName())) {
            attr = new CurrencyLineAttr();
            attr.readXML(reader);
        }
        if (reader.isCharacters()) {
            text = reader.getContent();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        attr.writeXML(writer);
        writer.textNode(text);
    }

    public boolean equals(Object obj) {
        return obj instanceof CurrencyLinePainter && text.equals(((CurrencyLinePainter) obj).text)
                && attr.equals(((CurrencyLinePainter) obj).attr);
    }

    public int hashCode() {
        return text.hashCode();
    }

    public String toString() {
        return text;
    }
}
