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
 * Shows another page in a frame.
 */
public class IframeEditor extends Widget {

    private String src;
    /**
     * Scrolling is on in both directions by default.
     */
    private boolean overflowx = true;
    private boolean overflowy = true;

    public String getXType() {
        return "iframe";
    }

    public boolean isEditor() {
        return false;
    }

    public String getSrc() {
        return src;
    }

    public boolean isOverflowx() {
        return overflowx;
    }

    public boolean isOverflowy() {
        return overflowy;
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator, visitor);
        if (src != null) {
            jo.put("src", src);
        }
        // The overflow flags are always sent. The source is sent only when set.
        jo.put("overflowx", overflowx);
        jo.put("overflowy", overflowy);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "IframeAttr".equals(reader.getTagName())) {
            // Reading IframeAttr resets every field. A missing attribute gives a null src and true
            // for the overflow flags.
            this.src = reader.getAttrAsString("src", null);
            this.overflowx = reader.getAttrAsBoolean("overflowx", true);
            this.overflowy = reader.getAttrAsBoolean("overflowy", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // IframeAttr is always written, so flags set to false survive a save and read.
        writer.startTAG("IframeAttr");
        if (src != null) {
            writer.attr("src", src);
        }
        writer.attr("overflowx", overflowx).attr("overflowy", overflowy).end();
    }

    public boolean equals(Object obj) {
        return super.equals(obj)
                && ComparatorUtils.equals(src, ((IframeEditor) obj).src)
                && overflowx == ((IframeEditor) obj).overflowx
                && overflowy == ((IframeEditor) obj).overflowy;
    }
}
