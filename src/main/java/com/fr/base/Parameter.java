package com.fr.base;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A parameter: a name and its (default) value. The value may be a formula.
 */
public class Parameter implements ParameterProvider, XMLable {
    public static final String XML_TAG = "Parameter";

    private String name;
    private Object value;

    public Parameter() {
        this("", "");
    }

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Called once per child node: an Attributes tag sets the name, an O or Object tag the value,
     * and any other tag is ignored.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attributes".equals(tagName)) {
                this.name = reader.getAttrAsString("name", "");
            } else if ("O".equals(tagName) || "Object".equals(tagName)) {
                this.value = GeneralXMLTools.readObject(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes").attr("name", name).end();
        GeneralXMLTools.writeObject(writer, value);
    }

    public Object clone() throws CloneNotSupportedException {
        Parameter cloned = (Parameter) super.clone();
        // Only formula values are copied; any other value is shared by the clone and this
        // parameter.
        if (value instanceof BaseFormula) {
            cloned.value = ((BaseFormula) value).clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Parameter)) {
            return false;
        }
        Parameter p = (Parameter) o;
        return (name == null ? p.name == null : name.equals(p.name))
                && (value == null ? p.value == null : value.equals(p.value));
    }

    public int hashCode() {
        // Hashes the name only: equal parameters hash alike, and parameters that differ only in
        // value collide.
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return "$" + name + "=" + value;
    }
}
