package com.fr.form.ui;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A tool bar: the ordered widgets shown in one bar of the report page.
 */
public class ToolBar extends Widget {

    public static final String XML_TAG = "ToolBar";

    /**
     * Never holds null, because addWidget drops null, including widgets that readWidget could not
     * read.
     */
    private List<Widget> widgets = new ArrayList<Widget>();

    public ToolBar() {
    }

    public String getXType() {
        return "toolbar";
    }

    public boolean isEditor() {
        return false;
    }

    public int getWidgetSize() {
        return widgets.size();
    }

    public Widget getWidget(int index) {
        return widgets.get(index);
    }

    public void addWidget(Widget widget) {
        if (widget != null) {
            widgets.add(widget);
        }
    }

    /**
     * Puts the widget before all the others.
     */
    public void addWidgetAhead(Widget widget) {
        if (widget != null) {
            // Index 0 shifts the others right, so calling this for A and then B gives B, A, ...
            widgets.add(0, widget);
        }
    }

    /**
     * The bar config with the configs of its widgets under "items"; hidden widgets are left out.
     */
    public JSONObject createJSONConfig(Repository repository, Calculator calculator, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator, visitor);
        JSONArray items = new JSONArray();
        // Hidden widgets are skipped here, so "items" may be shorter than getWidgetSize() and its
        // indexes may not match getWidget(index).
        for (int i = 0; i < widgets.size(); i++) {
            Widget w = widgets.get(i);
            if (w.isVisible()) {
                items.put(w.createJSONConfig(repository, calculator, visitor));
            }
        }
        jo.put("items", items);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && Widget.XML_TAG.equals(reader.getTagName())) {
            // Each child comes as a Widget tag carrying its class. One that cannot be built is
            // dropped silently.
            addWidget(Widget.readWidget(reader));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The bar's own attributes and listeners go inside the ToolBar tag, before the child
        // widgets.
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        for (int i = 0; i < widgets.size(); i++) {
            Widget.writeWidget(writer, widgets.get(i));
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        // Order matters: the same widgets in another order are not equal.
        return super.equals(obj) && widgets.equals(((ToolBar) obj).widgets);
    }

    public Object clone() throws CloneNotSupportedException {
        ToolBar tb = (ToolBar) super.clone();
        // The list and every widget in it are copied, so changing the clone's widgets leaves this
        // bar untouched.
        tb.widgets = new ArrayList<Widget>();
        for (int i = 0; i < widgets.size(); i++) {
            tb.widgets.add((Widget) widgets.get(i).clone());
        }
        return tb;
    }
}
