package com.fr.form.ui;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The widgets stored on the server by name, read from the widget.xml resource of the current
 * environment:
 * &lt;WidgetManager&gt;&lt;WidgetConfig name=".."&gt;&lt;Widget class=".."&gt;..&lt;/Widget&gt;&lt;/WidgetConfig&gt;&lt;/WidgetManager&gt;.
 */
public class WidgetManager implements XMLReadable {

    public static final String FILE_NAME = "widget.xml";

    private static WidgetManager instance;

    private final Map<String, WidgetConfig> configs = new LinkedHashMap<String, WidgetConfig>();

    /**
     * The manager, read from the environment on first use; empty when the environment has no
     * widget.xml or it cannot be read.
     */
    public static synchronized WidgetManager getProviderInstance() {
        if (instance == null) {
            WidgetManager manager = new WidgetManager();
            // Loading is done before instance is set, and the whole step runs under the class
            // lock, so no caller sees a half-read manager.
            manager.load();
            instance = manager;
        }
        return instance;
    }

    private void load() {
        // A read failure is logged and leaves the manager empty or partly filled. It is still kept
        // as the instance, so there is no retry.
        try {
            Env env = FRContext.getCurrentEnv();
            XMLTools.readInputStreamXML(this, env == null ? null : env.readResource(FILE_NAME));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * The widget stored under the name; null when there is none.
     */
    public synchronized WidgetConfig getWidgetConfig(String name) {
        return name == null ? null : configs.get(name);
    }

    public synchronized void putWidgetConfig(String name, WidgetConfig config) {
        configs.put(name, config);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "WidgetConfig".equals(reader.getTagName())) {
            // The name is taken from the outer tag and captured for the nested reader, which sees
            // only the inner Widget tag.
            final String name = reader.getAttrAsString("name", null);
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && Widget.XML_TAG.equals(reader.getTagName())) {
                        Widget w = Widget.readWidget(reader);
                        // An entry with no name or an unreadable widget is skipped. A repeated
                        // name replaces the earlier widget but keeps the first position in the
                        // map.
                        if (name != null && w != null) {
                            putWidgetConfig(name, new WidgetConfig(w));
                        }
                    }
                }
            });
        }
    }
}
