package com.fr.general;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * How long log records are kept: records older than the given count of days are cleaned; 0
 * keeps them all.
 */
public class FRLogCleanAttr implements XMLReadable, XMLWriter {

    public static final String XML_TAG = "FRLogCleanAttr";

    private int keepDays = 0;

    /**
     * The count of days records are kept; 0 keeps them all.
     */
    public int getKeepDays() {
        return keepDays;
    }

    /**
     * Reads the days from the current element (FRLogCleanAttr, or the older ServerLogCleanRate).
     */
    public void readXML(XMLableReader reader) {
        // "days" wins. "rate" is read only when "days" is absent, as in ServerLogCleanRate.
        // Negative values become 0, which keeps all records.
        keepDays = Math.max(0, reader.getAttrAsInt("days", reader.getAttrAsInt("rate", 0)));
    }

    public void writeXML(XMLPrintWriter writer) {
        // Always written as days, so an older element is saved in the new form.
        writer.startTAG(XML_TAG).attr("days", keepDays).end();
    }
}
