package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A button with a text and an optional icon.
 */
public class Button extends Widget {

    private String text;
    private String iconName;

    public Button() {
    }

    public Button(String text, String iconName) {
        this.text = text;
        this.iconName = iconName;
    }

    public String getText() {
        return text;
    }

    public String getIconName() {
        return iconName;
    }

    public String getXType() {
        return "button";
    }

    public boolean isEditor() {
        return false;
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator, visitor);
        // A null text or icon leaves its key out of the config.
        if (text != null) {
            jo.put("text", text);
        }
        if (iconName != null) {
            jo.put("icon", iconName);
        }
        return jo;
    }

    /**
     * The image shows the button text whatever the value is.
     */
    protected String imageText(Object value) {
        return text;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only the Text and IconName children are read here, after super.readXML has seen the
        // node.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Text".equals(tagName)) {
                this.text = reader.getElementValue();
            } else if ("IconName".equals(tagName)) {
                this.iconName = reader.getElementValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Null fields write no tag, so reading the XML back leaves them null again.
        if (text != null) {
            writer.startTAG("Text").textNode(text).end();
        }
        if (iconName != null) {
            writer.startTAG("IconName").textNode(iconName).end();
        }
    }

    public boolean equals(Object obj) {
        // Text and icon are compared null-safely.
        return super.equals(obj)
                && ComparatorUtils.equals(text, ((Button) obj).text)
                && ComparatorUtils.equals(iconName, ((Button) obj).iconName);
    }
}
