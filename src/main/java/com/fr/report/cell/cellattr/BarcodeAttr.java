package com.fr.report.cell.cellattr;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a cell value is drawn as a barcode: the kind of code, the width of the narrowest bar, the
 * height of the bars and whether the text is drawn under them.
 */
public class BarcodeAttr implements XMLable {

    public static final String XML_TAG = "BarcodeAttr";

    /** Code 128 (character set B) */
    public static final int CODE128 = 0;
    /** Code 39 */
    public static final int CODE39 = 1;
    /** EAN-13 */
    public static final int EAN13 = 2;
    /** QR code, the only kind that takes any text (Chinese too) */
    public static final int QRCODE = 16;

    /**
     * The type numbers are stored in templates, so existing ones must keep their values, the gap
     * between EAN13 and QRCODE included.
     */
    private int type = CODE128;
    private double barWidth = 1.0;
    private int barHeight = 30;
    private boolean drawingText = true;

    public BarcodeAttr() {
    }

    public int getType() {
        return type;
    }

    /**
     * The width of the narrowest bar, in pixels.
     */
    public double getBarWidth() {
        return barWidth;
    }

    /**
     * The height of the bars, in pixels.
     */
    public int getBarHeight() {
        return barHeight;
    }

    public boolean isDrawingText() {
        return drawingText;
    }

    public void readXML(XMLableReader reader) {
        // Reads the attributes whether called on the tag itself or on it as a child node, as long
        // as the tag is BarcodeAttr; the defaults equal the field initialisers.
        if ((reader.isAttr() || reader.isChildNode()) && XML_TAG.equals(reader.getTagName())) {
            type = reader.getAttrAsInt("type", CODE128);
            barWidth = reader.getAttrAsDouble("barWidth", 1.0);
            barHeight = reader.getAttrAsInt("barHeight", 30);
            drawingText = reader.getAttrAsBoolean("drawingText", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("type", type).attr("barWidth", barWidth)
                .attr("barHeight", barHeight).attr("drawingText", drawingText).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof BarcodeAttr)) {
            return false;
        }
        BarcodeAttr o = (BarcodeAttr) obj;
        return type == o.type && barWidth == o.barWidth && barHeight == o.barHeight && drawingText == o.drawingText;
    }

    /**
     * Uses only fields that equals compares, so equal attributes always hash equally.
     */
    public int hashCode() {
        return type * 31 + barHeight;
    }
}
