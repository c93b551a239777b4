package com.fr.base.core;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A key and a value (the value may be a formula), written as a "KV" element.
 */
public class KV implements XMLable, Serializable {

    private String key;
    private Object value;

    public KV() {
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Reads the KV (or older KTV) children of the current element.
     *
     * @param reader the reader standing on the list element
     * @return the key-values read
     */
    public static KV[] readKTVArray(XMLableReader reader) {
        // Filled by the callback as each child element is read.
        final List list = new ArrayList();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // KTV is accepted too, so older files still load; other children are skipped.
                if (reader.isChildNode() && ("KV".equals(reader.getTagName()) || "KTV".equals(reader.getTagName()))) {
                    KV kv = new KV();
                    reader.readXMLObject(kv);
                    list.add(kv);
                }
            }
        });
        return (KV[]) list.toArray(new KV[list.size()]);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            this.key = reader.getAttrAsString("key", null);
        } else if (reader.isChildNode() && ("O".equals(reader.getTagName()) || "Object".equals(reader.getTagName()))) {
            this.value = GeneralXMLTools.readObject(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Always written as KV, so a KTV read in is saved back as KV.
        writer.startTAG("KV").attr("key", key);
        GeneralXMLTools.writeObject(writer, value);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy: the clone shares the value object.
        return super.clone();
    }

    public String toString() {
        return key + "=" + value;
    }
}
