package com.fr.data.impl;

import com.fr.data.Dictionary;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A dictionary given by its entries: the models and their views.
 */
public class CustomDictionary implements Dictionary, XMLable {
    private List<Dictionary.MV> entries = new ArrayList<Dictionary.MV>();

    public CustomDictionary() {
    }

    public CustomDictionary(Object[] models, Object[] views) {
        int n = models == null ? 0 : models.length;
        for (int i = 0; i < n; i++) {
            // A missing view (null views, or fewer views than models) falls back to the model
            // itself. Null models give an empty dictionary.
            entries.add(new Dictionary.MV(models[i], views != null && i < views.length ? views[i] : models[i]));
        }
    }

    public Iterator entrys(Calculator calculator) {
        // This iterates a copy, so entries added later, as readXML does, don't disturb a running
        // iteration.
        return new ArrayList<Dictionary.MV>(entries).iterator();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Dict".equals(reader.getTagName())) {
            String key = reader.getAttrAsString("key", null);
            // A Dict without a value attribute shows its key.
            String value = reader.getAttrAsString("value", key);
            entries.add(new Dictionary.MV(key, value));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (int i = 0; i < entries.size(); i++) {
            Dictionary.MV mv = entries.get(i);
            // Models and views are written as their String.valueOf text, so reading back gives
            // strings.
            writer.startTAG("Dict").attr("key", String.valueOf(mv.getModel())).attr("value", String.valueOf(mv.getView())).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        CustomDictionary cloned = (CustomDictionary) super.clone();
        // The clone gets its own list; the MV entries in it are shared.
        cloned.entries = new ArrayList<Dictionary.MV>(entries);
        return cloned;
    }
}
