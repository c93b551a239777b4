package com.fr.report.stable;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The sheet attribute element ("WorkSheetAttr") of a form element case; it carries no value of
 * its own and is kept so that the element is written back.
 */
public class WorkSheetAttr implements XMLable {

    public static final String XML_TAG = "WorkSheetAttr";

    public WorkSheetAttr() {
    }

    public void readXML(XMLableReader reader) {
        // the element has no attribute or child that is used
    }

    public void writeXML(XMLPrintWriter writer) {
        // Always writes an empty element, whatever was read, so the element stays in the file.
        writer.startTAG(XML_TAG).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
