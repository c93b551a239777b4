package com.fr.form.ui.container;

import com.fr.form.ui.Widget;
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
 * A widget that holds other widgets.
 */
public abstract class WLayout extends Widget {

    private List<Widget> widgets = new ArrayList<Widget>();

    public boolean isEditor() {
        return false;
    }

    public int getWidgetCount() {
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
     * The widget itself when it is a plain widget; layouts that wrap their children (as bounds)
     * give the wrapped one.
     */
    public static Widget unwrap(Widget widget) {
        // A wrapper with no inner widget gives null.
        return widget instanceof WAbsoluteLayout.BoundsWidget ? ((WAbsoluteLayout.BoundsWidget) widget).getWidget() : widget;
    }

    /**
     * The first widget with the name, searched through nested layouts; names match without case.
     */
    public Widget getWidgetByName(String name) {
        // A null name never matches, even a widget whose name is null.
        if (name == null) {
            return null;
        }
        for (int i = 0; i < widgets.size(); i++) {
            Widget w = unwrap(widgets.get(i));
            if (w == null) {
                continue;
            }
            // The search is depth first in list order. A nested layout whose own name matches is
            // returned before any of its children.
            if (name.equalsIgnoreCase(w.getWidgetName())) {
                return w;
            }
            if (w instanceof WLayout) {
                Widget found = ((WLayout) w).getWidgetByName(name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator, visitor);
        JSONArray items = new JSONArray();
        // Unlike ToolBar, hidden children are included here; each one carries "invisible" in its
        // own config.
        for (int i = 0; i < widgets.size(); i++) {
            items.put(widgets.get(i).createJSONConfig(repository, calculator, visitor));
        }
        jo.put("items", items);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && Widget.XML_TAG.equals(reader.getTagName())) {
            // As in ToolBar, a child that cannot be read is dropped, because addWidget ignores
            // null.
            addWidget(Widget.readWidget(reader));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        for (int i = 0; i < widgets.size(); i++) {
            Widget.writeWidget(writer, widgets.get(i));
        }
    }

    public boolean equals(Object obj) {
        // super.equals checks that the classes match, so the cast is safe. The children must be
        // equal and in the same order.
        return super.equals(obj) && widgets.equals(((WLayout) obj).widgets);
    }

    public Object clone() throws CloneNotSupportedException {
        WLayout l = (WLayout) super.clone();
        // The children are cloned one by one, so the copy shares no widget with this layout.
        l.widgets = new ArrayList<Widget>();
        for (int i = 0; i < widgets.size(); i++) {
            l.widgets.add((Widget) widgets.get(i).clone());
        }
        return l;
    }
}
