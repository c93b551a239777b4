package com.fr.report.stable;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The attributes of a block of a poly sheet: whether its width and height stay as designed
 * (frozen) or follow the calculated content.
 */
public class PolyBlockAttr implements XMLable {

    public static final String XML_TAG = "PolyBlockAttr";

    private boolean freezeWidth = false;
    private boolean freezeHeight = false;

    public PolyBlockAttr() {
    }

    public boolean isFreezeWidth() {
        return freezeWidth;
    }

    public boolean isFreezeHeight() {
        return freezeHeight;
    }

    /**
     * Only the element's attributes are read. A missing attribute means not frozen.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            freezeWidth = reader.getAttrAsBoolean("freezeWidth", false);
            freezeHeight = reader.getAttrAsBoolean("freezeHeight", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Both flags are always written, even when false.
        writer.startTAG(XML_TAG).attr("freezeWidth", freezeWidth).attr("freezeHeight", freezeHeight).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof PolyBlockAttr && freezeWidth == ((PolyBlockAttr) obj).freezeWidth
                && freezeHeight == ((PolyBlockAttr) obj).freezeHeight;
    }

    /**
     * Agrees with equals because each flag has its own bit. The four combinations hash to 0 to 3,
     * so width and height frozen gives 3.
     */
    public int hashCode() {
        return (freezeWidth ? 1 : 0) + (freezeHeight ? 2 : 0);
    }
}
