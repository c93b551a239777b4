package com.fr.form.ui;

import com.fr.base.BaseFormula;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * The starting value of a widget: a constant, or a formula computed when the page is built.
 */
public class WidgetValue implements XMLable, Serializable {

    public static final String XML_TAG = "WidgetValue";

    private Object value;

    public WidgetValue() {
    }

    /**
     * The value, with a formula evaluated by the calculator; a formula that fails gives null.
     */
    public Object getResult(Calculator calculator) {
        if (value instanceof BaseFormula) {
            BaseFormula formula = (BaseFormula) value;
            // With no calculator, the formula's stored result is used and it is not evaluated.
            if (calculator == null) {
                return formula.getResult();
            }
            try {
                return formula.evalValue(calculator);
            } catch (Exception e) {
                return null;
            }
        }
        return value;
    }

    /**
     * Puts the computed value into the widget config under "value".
     */
    public void createJSONConfig(JSONObject config, Calculator calculator) throws JSONException {
        Object result = getResult(calculator);
        // A null result leaves "value" out of the config rather than setting it to null.
        if (result != null) {
            config.put("value", result);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Both tag names are accepted when reading the stored value.
            if ("O".equals(tagName) || "Object".equals(tagName)) {
                this.value = GeneralXMLTools.readObject(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // A null value still writes an empty WidgetValue tag, and it reads back as null.
        if (value != null) {
            GeneralXMLTools.writeObject(writer, value);
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof WidgetValue && ComparatorUtils.equals(value, ((WidgetValue) obj).value);
    }

    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        WidgetValue wv = (WidgetValue) super.clone();
        // Only a formula is copied. Any other value object is shared between the copy and the
        // original.
        if (value instanceof BaseFormula) {
            wv.value = ((BaseFormula) value).clone();
        }
        return wv;
    }
}
