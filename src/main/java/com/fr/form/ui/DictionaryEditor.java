package com.fr.form.ui;

import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An editor that offers the entries of a dictionary, and that may depend on other widgets whose
 * values the dictionary reads.
 */
public abstract class DictionaryEditor extends FieldEditor implements WidgetDependProvider {

    private Dictionary dictionary;
    /**
     * Maps a dictionary parameter name to the widget or cell it reads, in insertion order. It
     * stays null until the first dependence is added.
     */
    private Map<String, String> dependenceMap;

    public Dictionary getDictionary() {
        return dictionary;
    }

    public void setDictionary(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    public Map getDependenceMap() {
        return dependenceMap;
    }

    /**
     * Records that the dictionary parameter name takes its value from the widget or cell source.
     */
    public void addDependence(String name, String source) {
        if (dependenceMap == null) {
            dependenceMap = new LinkedHashMap<String, String>();
        }
        // A name added again replaces its earlier source.
        dependenceMap.put(name, source);
    }

    /**
     * The entries of the dictionary as [{"value":model,"text":view}].
     */
    public JSONArray createJSONData(SessionIDInfor sessionIDInfor, Calculator calculator, HttpServletRequest req) throws Exception {
        JSONArray ja = new JSONArray();
        // Without a dictionary the result is an empty array.
        if (dictionary == null) {
            return ja;
        }
        Iterator it = dictionary.entrys(calculator);
        while (it.hasNext()) {
            Dictionary.MV mv = (Dictionary.MV) it.next();
            JSONObject jo = new JSONObject();
            jo.put("value", mv.getModel());
            jo.put("text", mv.getView());
            ja.put(jo);
        }
        return ja;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Dictionary".equals(tagName)) {
                try {
                    // The class comes from the class attribute. The instance is read from XML only
                    // when it is readable, and any failure, including the cast below, leaves no
                    // dictionary.
                    Object d = reader.getAttrAsClass().newInstance();
                    if (d instanceof XMLReadable) {
                        reader.readXMLObject((XMLReadable) d);
                    }
                    this.dictionary = (Dictionary) d;
                } catch (Exception e) {
                    this.dictionary = null;
                }
            } else if ("Dependence".equals(tagName)) {
                String name = reader.getAttrAsString("name", null);
                String source = reader.getAttrAsString("source", null);
                // A Dependence tag missing either attribute is ignored.
                if (name != null && source != null) {
                    addDependence(name, source);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        Object d = dictionary;
        // A dictionary that cannot write itself as XML is left out, so it reads back as null.
        if (d instanceof XMLWriter) {
            writer.startTAG("Dictionary").classAttr(d.getClass());
            ((XMLWriter) d).writeXML(writer);
            writer.end();
        }
        if (dependenceMap != null) {
            for (Map.Entry<String, String> e : dependenceMap.entrySet()) {
                writer.startTAG("Dependence").attr("name", e.getKey()).attr("source", e.getValue()).end();
            }
        }
    }

    public boolean equals(Object obj) {
        return super.equals(obj)
                && ComparatorUtils.equals(dictionary, ((DictionaryEditor) obj).dictionary)
                && ComparatorUtils.equals(dependenceMap, ((DictionaryEditor) obj).dependenceMap);
    }

    public Object clone() throws CloneNotSupportedException {
        DictionaryEditor de = (DictionaryEditor) super.clone();
        // The map is copied so that adding dependences to the clone does not change this editor.
        if (dependenceMap != null) {
            de.dependenceMap = new LinkedHashMap<String, String>(dependenceMap);
        }
        return de;
    }
}
