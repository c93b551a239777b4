package com.fr.report.cell.cellattr;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * The grid of a currency line cell: how many digit columns go before and after the decimal point
 * and the colour of the lines between them.
 */
public class CurrencyLineAttr implements XMLable {

    public static final String XML_TAG = "CurrencyLineAttr";

    private int integerPartLength = 9;
    private int decimalPartLength = 2;
    /**
     * new Color(int) sets full alpha, so this equals the read default 0xFFC0C0C0.
     */
    private Color lineColor = new Color(0xC0C0C0);
    private Color decimalLineColor = Color.RED;

    public CurrencyLineAttr() {
    }

    public int getIntegerPartLength() {
        return integerPartLength;
    }

    public int getDecimalPartLength() {
        return decimalPartLength;
    }

    public Color getLineColor() {
        return lineColor;
    }

    /**
     * The colour of the line at the decimal point.
     */
    public Color getDecimalLineColor() {
        return decimalLineColor;
    }

    public void readXML(XMLableReader reader) {
        if ((reader.isAttr() || reader.isChildNode()) && XML_TAG.equals(reader.getTagName())) {
            integerPartLength = reader.getAttrAsInt("intPart", 9);
            decimalPartLength = reader.getAttrAsInt("decPart", 2);
            // Colours are read with their alpha byte, as getRGB writes it, so transparency
            // survives a save and load.
            lineColor = new Color(reader.getAttrAsInt("lineColor", 0xFFC0C0C0), true);
            decimalLineColor = new Color(reader.getAttrAsInt("decLineColor", Color.RED.getRGB()), true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG)
                .attr("intPart", integerPartLength)
                .attr("decPart", decimalPartLength)
                .attr("lineColor", lineColor.getRGB())
                .attr("decLineColor", decimalLineColor.getRGB())
                .end();
    }

    public Object clone() throws CloneNotSupportedException {
        // java.awt.Color is immutable, so the colours shared with the clone cannot change under
        // it.
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof CurrencyLineAttr)) {
            return false;
        }
        CurrencyLineAttr o = (CurrencyLineAttr) obj;
        return integerPartLength == o.integerPartLength && decimalPartLength == o.decimalPartLength
                && lineColor.equals(o.lineColor) && decimalLineColor.equals(o.decimalLineColor);
    }

    public int hashCode() {
        // Uses only the lengths, which equals compares, so equal attributes hash equally.
        return integerPartLength * 31 + decimalPartLength;
    }
}
