package com.fr.js;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The ordered hyperlinks of a cell or float element.
 */
public class NameJavaScriptGroup implements XMLable, Serializable {

    public static final String XML_TAG = "NameJavaScriptGroup";

    /**
     * Order is kept as read and is the order written back.
     */
    private List<NameJavaScript> list = new ArrayList<NameJavaScript>();

    public NameJavaScriptGroup() {
    }

    public int size() {
        return list.size();
    }

    public NameJavaScript getNameHyperlink(int index) {
        return list.get(index);
    }

    public void readXML(XMLableReader reader) {
        // Other child tags are ignored; the list is never cleared, so reading into a filled group
        // appends.
        if (reader.isChildNode() && NameJavaScript.XML_TAG.equals(reader.getTagName())) {
            NameJavaScript njs = new NameJavaScript();
            reader.readXMLObject(njs);
            list.add(njs);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (int i = 0; i < list.size(); i++) {
            list.get(i).writeXML(writer);
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof NameJavaScriptGroup && list.equals(((NameJavaScriptGroup) obj).list);
    }

    public int hashCode() {
        return list.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        NameJavaScriptGroup group = (NameJavaScriptGroup) super.clone();
        // super.clone would share this list; the copy gets its own list of cloned entries.
        group.list = new ArrayList<NameJavaScript>();
        for (int i = 0; i < list.size(); i++) {
            group.list.add((NameJavaScript) list.get(i).clone());
        }
        return group;
    }
}
