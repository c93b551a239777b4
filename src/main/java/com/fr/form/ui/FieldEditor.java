package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base of the editors that fill a value in: whether the value may stay blank, the message shown
 * when it does, and the starting value.
 */
public abstract class FieldEditor extends Widget implements DataControl {

    /**
     * Blanks are allowed by default. Only the false case is written to the config and the XML.
     */
    private boolean allowBlank = true;
    private String errorMessage;
    private WidgetValue widgetValue;

    public boolean isEditor() {
        return true;
    }

    public boolean isAllowBlank() {
        return allowBlank;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public WidgetValue getWidgetValue() {
        return widgetValue;
    }

    /**
     * The options the editor offers, as [{"value":..,"text":..}]; editors without options give an
     * empty array.
     */
    public JSONArray createJSONData(SessionIDInfor sessionIDInfor, Calculator calculator, HttpServletRequest req) throws Exception {
        return new JSONArray();
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator, visitor);
        if (!allowBlank) {
            jo.put("allowBlank", false);
        }
        if (errorMessage != null) {
            jo.put("errorMsg", errorMessage);
        }
        return jo;
    }

    /**
     * The value as text the way the web client shows it: empty for null, dates as
     * yyyy-MM-dd HH:mm:ss, numbers without exponent.
     */
    public static String toJSONString(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Date) {
            // A new formatter is made on every call because SimpleDateFormat is not thread-safe.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            // NaN and infinity fall through to toString, because BigDecimal cannot hold them.
            if (!Double.isNaN(d) && !Double.isInfinite(d)) {
                // Going through toString keeps the short decimal form: 1.50 gives "1.5", 1.0E10
                // gives "10000000000", and 100.0 gives "100", not "1E+2".
                return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
            }
        }
        if (value instanceof BigDecimal) {
            // A BigDecimal keeps its scale, so 1.50 stays "1.50".
            return ((BigDecimal) value).toPlainString();
        }
        return value.toString();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Allowblank".equals(tagName)) {
                String v = reader.getElementValue();
                // Only a missing value or the text true, in any case, allows blanks. Any other
                // text forbids them.
                this.allowBlank = v == null || Boolean.valueOf(v).booleanValue();
            } else if ("ErrorMessage".equals(tagName)) {
                this.errorMessage = reader.getElementValue();
            } else if (WidgetValue.XML_TAG.equals(tagName)) {
                WidgetValue wv = new WidgetValue();
                reader.readXMLObject(wv);
                this.widgetValue = wv;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (!allowBlank) {
            // Only the non-default false is written, since a missing tag reads back as true.
            writer.startTAG("Allowblank").textNode("false").end();
        }
        if (errorMessage != null) {
            writer.startTAG("ErrorMessage").textNode(errorMessage).end();
        }
        if (widgetValue != null) {
            widgetValue.writeXML(writer);
        }
    }

    public boolean equals(Object obj) {
        return super.equals(obj)
                && allowBlank == ((FieldEditor) obj).allowBlank
                && ComparatorUtils.equals(errorMessage, ((FieldEditor) obj).errorMessage)
                && ComparatorUtils.equals(widgetValue, ((FieldEditor) obj).widgetValue);
    }

    public Object clone() throws CloneNotSupportedException {
        FieldEditor fe = (FieldEditor) super.clone();
        if (widgetValue != null) {
            // The starting value is cloned, so the copy's value changes apart from this editor's.
            fe.widgetValue = (WidgetValue) widgetValue.clone();
        }
        return fe;
    }

    /**
     * Resolves the values the web client sends for the widgets and cells an editor depends on.
     * The text is a JSON object such as {"AREA":"north","A1":3}; names match without case.
     */
    public static class DependenceNameSpace extends AbstractNameSpace {

        private Map<String, Object> values = new HashMap<String, Object>();

        public DependenceNameSpace(String dependence) {
            // A null or blank text leaves no values.
            if (dependence == null || dependence.trim().length() == 0) {
                return;
            }
            try {
                JSONObject jo = new JSONObject(dependence);
                Iterator it = jo.keys();
                while (it.hasNext()) {
                    String key = String.valueOf(it.next());
                    // Keys are stored upper-cased, and getVariable upper-cases the name it is
                    // asked for, so "area" finds "AREA". Keys that differ only in case keep a
                    // single value.
                    values.put(key.toUpperCase(), jo.get(key));
                }
            } catch (JSONException e) {
                // Malformed JSON drops any values already read, so a partial set is never used.
                values.clear();
            }
        }

        public Object getVariable(Object var, CalculatorProvider calculator) {
            if (var == null) {
                return null;
            }
            // An unknown name gives null.
            return values.get(var.toString().toUpperCase());
        }
    }
}
