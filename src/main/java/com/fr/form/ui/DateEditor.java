package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A date editor. Its value is sent to the web client as text in the editor's format.
 */
public class DateEditor extends FieldEditor {

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd";

    private String format = DEFAULT_FORMAT;

    public String getXType() {
        return "datetime";
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        // Null resets to the default, so format is never null, which equals relies on.
        this.format = format == null ? DEFAULT_FORMAT : format;
    }

    /**
     * Dates are formatted with the editor's format; other values are sent as they are.
     */
    public Object value2Config(Object value, Calculator calculator) {
        if (value instanceof Date) {
            // A new formatter is made on every call because SimpleDateFormat is not thread-safe.
            return new SimpleDateFormat(format).format((Date) value);
        }
        return value;
    }

    protected String imageText(Object value) {
        // The calculator may be null here because value2Config in this class does not use it.
        Object v = value2Config(value, null);
        return v == null ? null : v.toString();
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator, visitor);
        jo.put("format", format);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "DateAttr".equals(reader.getTagName())) {
            // A missing format attribute falls back to the default.
            setFormat(reader.getAttrAsString("format", DEFAULT_FORMAT));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The tag is written even for the default format.
        writer.startTAG("DateAttr").attr("format", format).end();
    }

    public boolean equals(Object obj) {
        return super.equals(obj) && format.equals(((DateEditor) obj).format);
    }
}
