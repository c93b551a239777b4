package com.fr.report.cell.cellattr.core;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A text made of runs in different styles; as text it is the runs one after another.
 */
public class RichText implements XMLable {

    /**
     * Runs in order. It never holds null, since addContent drops it.
     */
    private List<RichChar> contents = new ArrayList<RichChar>();

    public RichText() {
    }

    public RichText(RichChar richChar) {
        addContent(richChar);
    }

    public void addContent(RichChar richChar) {
        if (richChar != null) {
            contents.add(richChar);
        }
    }

    public int getContentSize() {
        return contents.size();
    }

    public RichChar getContent(int index) {
        return contents.get(index);
    }

    public void readXML(XMLableReader reader) {
        // Each RC child becomes one run, appended in document order. Other children are skipped.
        if (reader.isChildNode() && "RC".equals(reader.getTagName())) {
            RichChar rc = new RichChar();
            reader.readXMLObject(rc);
            addContent(rc);
        }
    }

    /**
     * Writes only the runs, with no enclosing tag of its own.
     */
    public void writeXML(XMLPrintWriter writer) {
        for (int i = 0; i < contents.size(); i++) {
            contents.get(i).writeXML(writer);
        }
    }

    /**
     * Deep copy: the clone gets its own list and a copy of each run, so changing one text leaves
     * the other as it was.
     */
    public Object clone() throws CloneNotSupportedException {
        RichText cloned = (RichText) super.clone();
        cloned.contents = new ArrayList<RichChar>();
        for (int i = 0; i < contents.size(); i++) {
            cloned.contents.add((RichChar) contents.get(i).clone());
        }
        return cloned;
    }

    /**
     * Runs "ab" and "c" give "abc". No runs give "".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < contents.size(); i++) {
            sb.append(contents.get(i).getText());
        }
        return sb.toString();
    }
}
