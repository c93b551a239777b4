package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Shows a value as text; it is not edited.
 */
public class Label extends Widget implements DataControl {

    private WidgetValue widgetValue;

    public String getXType() {
        return "label";
    }

    public boolean isEditor() {
        return false;
    }

    /**
     * The value shown, or null when none was read.
     */
    public WidgetValue getWidgetValue() {
        return widgetValue;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // The value uses the same XML tag that FieldEditor reads.
        if (reader.isChildNode() && WidgetValue.XML_TAG.equals(reader.getTagName())) {
            WidgetValue wv = new WidgetValue();
            reader.readXMLObject(wv);
            this.widgetValue = wv;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (widgetValue != null) {
            widgetValue.writeXML(writer);
        }
    }

    public boolean equals(Object obj) {
        return super.equals(obj) && ComparatorUtils.equals(widgetValue, ((Label) obj).widgetValue);
    }

    public Object clone() throws CloneNotSupportedException {
        Label l = (Label) super.clone();
        if (widgetValue != null) {
            // The value is cloned, so the copy's value changes apart from this label's.
            l.widgetValue = (WidgetValue) widgetValue.clone();
        }
        return l;
    }
}
