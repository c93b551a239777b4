package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Refers to a widget stored in the {@link WidgetManager} by name.
 */
public class NameWidget extends Widget {

    private String name;

    public NameWidget() {
    }

    public String getName() {
        return name;
    }

    /**
     * A new widget built from the stored one, carrying this widget's name, flags and listeners
     * after its own; null when nothing is stored under the name.
     */
    public Widget createWidget() {
        // The stored config is looked up on every call, so getXType and isEditor each build a new
        // widget.
        WidgetConfig config = WidgetManager.getProviderInstance().getWidgetConfig(name);
        if (config == null) {
            return null;
        }
        Widget w = config.toWidget();
        // The stored widget's name is replaced. Enabled and visible stay true only when both this
        // widget and the stored one are.
        w.setWidgetName(getWidgetName());
        w.setEnabled(isEnabled() && w.isEnabled());
        w.setVisible(isVisible() && w.isVisible());
        // This widget's listeners are added after the ones the stored widget already has.
        for (int i = 0; i < getListenerSize(); i++) {
            w.addListener(getListener(i));
        }
        return w;
    }

    public String getXType() {
        Widget w = createWidget();
        // An unknown name gives the type "none" and does not count as an editor.
        return w == null ? "none" : w.getXType();
    }

    public boolean isEditor() {
        Widget w = createWidget();
        return w != null && w.isEditor();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "WidgetConfigName".equals(reader.getTagName())) {
            this.name = reader.getAttrAsString("name", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (name != null) {
            writer.startTAG("WidgetConfigName").attr("name", name).end();
        }
    }

    public boolean equals(Object obj) {
        return super.equals(obj) && ComparatorUtils.equals(name, ((NameWidget) obj).name);
    }
}
