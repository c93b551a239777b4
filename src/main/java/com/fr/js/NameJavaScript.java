package com.fr.js;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A named script, such as one hyperlink of a cell.
 */
public class NameJavaScript implements XMLable, Serializable {

    public static final String XML_TAG = "NameJavaScript";

    private String name;
    private JavaScript javaScript;

    public NameJavaScript() {
    }

    public String getName() {
        return name;
    }

    public JavaScript getJavaScript() {
        return javaScript;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The name comes from this tag's attribute; the script is a child element.
            this.name = reader.getAttrAsString("name", null);
        } else if (reader.isChildNode() && JavaScript.XML_TAG.equals(reader.getTagName())) {
            this.javaScript = readJavaScript(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (name != null) {
            writer.attr("name", name);
        }
        writeJavaScript(writer, javaScript);
        writer.end();
    }

    /**
     * Reads a JavaScript tag whose class attribute names the script class; a tag without a
     * class is read as plain JavaScriptImpl.
     */
    public static JavaScript readJavaScript(XMLableReader reader) {
        JavaScript js;
        try {
            // A class that cannot be loaded or built also falls back to JavaScriptImpl, which
            // still reads the content.
            js = reader.getAttrAsString("class", null) == null
                    ? new JavaScriptImpl() : (JavaScript) reader.getAttrAsClass().newInstance();
        } catch (Exception e) {
            js = new JavaScriptImpl();
        }
        reader.readXMLObject(js);
        return js;
    }

    /**
     * Writes the script under a JavaScript tag carrying its class; nothing for null.
     */
    public static void writeJavaScript(XMLPrintWriter writer, JavaScript js) {
        if (js == null) {
            return;
        }
        // The class attribute lets readJavaScript rebuild the same type.
        writer.startTAG(JavaScript.XML_TAG).classAttr(js.getClass());
        js.writeXML(writer);
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof NameJavaScript
                && ComparatorUtils.equals(name, ((NameJavaScript) obj).name)
                && ComparatorUtils.equals(javaScript, ((NameJavaScript) obj).javaScript);
    }

    public int hashCode() {
        // Hashes the name only, consistent with equals since equal objects share the name.
        return name == null ? 0 : name.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        NameJavaScript njs = (NameJavaScript) super.clone();
        // The copy gets its own script; a null script stays null.
        if (javaScript != null) {
            njs.javaScript = (JavaScript) javaScript.clone();
        }
        return njs;
    }
}
