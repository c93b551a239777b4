package com.fr.report.web;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The server printers offered for printing.
 */
public class Printer implements XMLable, Serializable {

    public static final String XML_TAG = "ServerPrinter";

    private String[] printers = new String[0];

    public String[] getPrinters() {
        return printers;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Attributes come first, so reading starts again from an empty list. Each PrinterName
            // child then appends one name in order.
            printers = new String[0];
        } else if (reader.isChildNode() && "PrinterName".equals(reader.getTagName())) {
            String name = reader.getElementValue();
            // A PrinterName with no text adds nothing.
            if (name != null) {
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < printers.length; i++) {
                    list.add(printers[i]);
                }
                list.add(name);
                printers = list.toArray(new String[list.size()]);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (int i = 0; i < printers.length; i++) {
            writer.startTAG("PrinterName").textNode(printers[i]).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        Printer p = (Printer) super.clone();
        // The array is copied so that the copy and the original do not share it.
        p.printers = printers.clone();
        return p;
    }
}
