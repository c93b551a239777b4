package com.fr.form.ui;

import com.fr.base.Style;
import com.fr.form.event.Listener;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.finegrain.WidgetPrivilegeControl;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of every widget: a name, the enabled and visible flags, and the event listeners. The web
 * client gets it as a JSON config whose "type" is {@link #getXType()}.
 */
public abstract class Widget implements XMLable, Serializable {

    public static final String XML_TAG = "Widget";

    private String widgetName;
    private boolean enabled = true;
    private boolean visible = true;
    private List<Listener> listeners = new ArrayList<Listener>();
    /**
     * Transient, so it is null after deserialization and is rebuilt by the getter on next use.
     */
    private transient WidgetPrivilegeControl widgetPrivilegeControl;

    /**
     * The type name the web client builds the widget by.
     */
    public abstract String getXType();

    /**
     * Whether the widget edits a value (an editor) rather than acts (a button, a label...).
     */
    public abstract boolean isEditor();

    public String getWidgetName() {
        return widgetName;
    }

    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Whether the widget is shown on mobile devices.
     */
    public boolean supportMobile() {
        return true;
    }

    /**
     * Whether the widget drives a chart, so its value is sent to the chart on change.
     */
    public boolean isChartRelated() {
        return false;
    }

    /**
     * True when this widget is an instance of one of the given types.
     */
    public boolean acceptType(Class... types) {
        // A null array, null entries and an empty array all count as no match.
        for (int i = 0; types != null && i < types.length; i++) {
            if (types[i] != null && types[i].isInstance(this)) {
                return true;
            }
        }
        return false;
    }

    public WidgetPrivilegeControl getWidgetPrivilegeControl() {
        if (widgetPrivilegeControl == null) {
            widgetPrivilegeControl = new WidgetPrivilegeControl();
        }
        return widgetPrivilegeControl;
    }

    public void addListener(Listener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public Listener getListener(int i) {
        return listeners.get(i);
    }

    public int getListenerSize() {
        return listeners.size();
    }

    /**
     * The listeners sent to the web client; subclasses add the ones they build themselves.
     */
    public Listener[] createListeners(Repository repository) {
        // Gives a fresh array, so a subclass may wrap it in a list and add to it without touching
        // this widget's listeners.
        return listeners.toArray(new Listener[listeners.size()]);
    }

    /**
     * One config object per listener of {@link #createListeners(Repository)}.
     */
    public JSONArray createJSONListener(Repository repository) throws JSONException {
        JSONArray ja = new JSONArray();
        Listener[] ls = createListeners(repository);
        // A null array or null listeners are skipped, so overrides may leave gaps.
        for (int i = 0; ls != null && i < ls.length; i++) {
            if (ls[i] != null) {
                ja.put(ls[i].createJSONConfig(repository));
            }
        }
        return ja;
    }

    /**
     * The JSON config for the web client.
     */
    public JSONObject createJSONConfig(Repository repository, Calculator calculator, NodeVisitor visitor) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("type", getXType());
        if (widgetName != null) {
            jo.put("widgetName", widgetName);
        }
        // Flags are written only when they differ from the default. A missing "disabled" or
        // "invisible" key means enabled or visible.
        if (!enabled) {
            jo.put("disabled", true);
        }
        if (!visible) {
            jo.put("invisible", true);
        }
        JSONArray ls = createJSONListener(repository);
        // The "listeners" key is left out when there are none.
        if (ls.length() > 0) {
            jo.put("listeners", ls);
        }
        return jo;
    }

    /**
     * The value as put into the widget config; plain widgets send it as it is.
     */
    public Object value2Config(Object value, Calculator calculator) {
        return value;
    }

    /**
     * Turns a value sent by the web client into the value a cell present works on.
     */
    public Object dealWithPresentableValue(Object value) {
        return value;
    }

    /**
     * Draws the widget with its value, for printing or exporting where no widget can be shown.
     */
    public BufferedImage toImage(Object value, int width, int height, Style style) {
        // BufferedImage throws on a zero or negative size, so such a size gives null instead.
        if (width <= 0 || height <= 0) {
            return null;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.gray);
        // Uses width - 1 and height - 1 so the border falls inside the image.
        g.drawRect(0, 0, width - 1, height - 1);
        String text = imageText(value);
        if (text != null && text.length() > 0) {
            g.setColor(Color.black);
            FontMetrics fm = g.getFontMetrics();
            // Centres the text line vertically. For example, height 20, font height 16 and ascent
            // 12 give a baseline of (20 - 16) / 2 + 12 = 14.
            g.drawString(text, 2, (height - fm.getHeight()) / 2 + fm.getAscent());
        }
        g.dispose();
        return image;
    }

    /**
     * The text drawn by {@link #toImage}.
     */
    protected String imageText(Object value) {
        return value == null ? null : value.toString();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("WidgetName".equals(tagName)) {
                this.widgetName = reader.getAttrAsString("name", null);
            } else if ("WidgetAttr".equals(tagName)) {
                // The attributes are stored negated. When one is absent it reads as false, so the
                // widget is enabled and visible.
                this.enabled = !reader.getAttrAsBoolean("disabled", false);
                this.visible = !reader.getAttrAsBoolean("invisible", false);
            } else if (Listener.XML_TAG.equals(tagName)) {
                Listener l = new Listener();
                reader.readXMLObject(l);
                addListener(l);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (widgetName != null) {
            writer.startTAG("WidgetName").attr("name", widgetName).end();
        }
        // WidgetAttr is written only when a flag is off, matching the defaults readXML assumes.
        if (!enabled || !visible) {
            writer.startTAG("WidgetAttr");
            if (!enabled) {
                writer.attr("disabled", true);
            }
            if (!visible) {
                writer.attr("invisible", true);
            }
            writer.end();
        }
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).writeXML(writer);
        }
    }

    public boolean equals(Object obj) {
        // The classes must match exactly, not just be related by instanceof. Subclasses rely on
        // this to cast obj after super.equals.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        Widget w = (Widget) obj;
        return ComparatorUtils.equals(widgetName, w.widgetName)
                && enabled == w.enabled && visible == w.visible
                && listeners.equals(w.listeners);
    }

    public int hashCode() {
        // Uses only the name and class, which equal widgets always share, so it stays consistent
        // with equals and with subclass equals.
        return (widgetName == null ? 0 : widgetName.hashCode()) * 31 + getClass().hashCode();
    }

    /**
     * Listeners are cloned one by one, so the copy has its own list.
     */
    public Object clone() throws CloneNotSupportedException {
        Widget w = (Widget) super.clone();
        // A new list of cloned listeners. super.clone alone would leave both widgets sharing one
        // list.
        w.listeners = new ArrayList<Listener>();
        for (int i = 0; i < listeners.size(); i++) {
            w.listeners.add((Listener) listeners.get(i).clone());
        }
        return w;
    }

    /**
     * Reads a Widget tag whose class attribute names the widget class.
     */
    public static Widget readWidget(XMLableReader reader) {
        try {
            // Needs a public no-argument constructor. Any failure, such as an unknown class, a
            // class that is not a Widget, or a read error, gives null.
            Widget w = (Widget) reader.getAttrAsClass().newInstance();
            reader.readXMLObject(w);
            return w;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the widget under a Widget tag carrying its class.
     */
    public static void writeWidget(XMLPrintWriter writer, Widget widget) {
        if (widget == null) {
            return;
        }
        // The class attribute is what lets readWidget create the right subclass.
        writer.startTAG(XML_TAG).classAttr(widget.getClass());
        widget.writeXML(writer);
        writer.end();
    }
}
