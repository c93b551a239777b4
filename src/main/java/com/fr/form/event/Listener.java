package com.fr.form.event;

import com.fr.general.ComparatorUtils;
import com.fr.js.JavaScript;
import com.fr.js.NameJavaScript;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A widget event listener: the name of the event and the script run when it fires.
 */
public class Listener implements XMLable, Serializable {

    public static final String XML_TAG = "Listener";

    private String eventName;
    private JavaScript action;

    /**
     * Used before readXML fills the fields.
     */
    public Listener() {
    }

    public Listener(String eventName, JavaScript action) {
        this.eventName = eventName;
        this.action = action;
    }

    public JavaScript getAction() {
        return action;
    }

    /**
     * {"eventName":..,"action":"function(){...}"} for the web client; the script runs with the
     * widget as this.
     */
    public JSONObject createJSONConfig(Repository repo) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("eventName", eventName);
        // A missing script still gives an empty callable function, so the client can call action
        // without checking for it.
        jo.put("action", "function(){" + (action == null ? "" : action.createJS(repo)) + "}");
        return jo;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The attribute pass: a missing event attribute sets the name to null.
            this.eventName = reader.getAttrAsString("event", null);
        } else if (reader.isChildNode() && JavaScript.XML_TAG.equals(reader.getTagName())) {
            this.action = NameJavaScript.readJavaScript(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // A null name writes no attribute, and readXML reads it back as null.
        if (eventName != null) {
            writer.attr("event", eventName);
        }
        NameJavaScript.writeJavaScript(writer, action);
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof Listener
                && ComparatorUtils.equals(eventName, ((Listener) obj).eventName)
                && ComparatorUtils.equals(action, ((Listener) obj).action);
    }

    /**
     * Only the name is hashed. Listeners that are equal have equal names, so this agrees with
     * equals; a null name hashes to 0.
     */
    public int hashCode() {
        return eventName == null ? 0 : eventName.hashCode();
    }

    /**
     * The script is cloned too, so its parameters are not shared with the copy.
     */
    public Object clone() throws CloneNotSupportedException {
        Listener l = (Listener) super.clone();
        if (action != null) {
            l.action = (JavaScript) action.clone();
        }
        return l;
    }
}
