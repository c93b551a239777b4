package com.fr.report.web;

import com.fr.base.FRContext;
import com.fr.form.ui.ToolBar;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A tool bar together with where it stands on the page, top or bottom.
 */
public class ToolBarManager implements XMLable, Serializable {

    public static final String XML_TAG = "ToolBarManager";

    /**
     * Any position other than BOTTOM counts as top in isBottomPos and toJSONConfig.
     */
    public static final int TOP = 1;
    public static final int BOTTOM = 3;

    private int position = TOP;
    private ToolBar toolBar;

    public ToolBarManager() {
    }

    /**
     * The position is not checked against TOP and BOTTOM.
     */
    public ToolBarManager(ToolBar toolBar, int position) {
        this.toolBar = toolBar;
        this.position = position;
    }

    public boolean isBottomPos() {
        return position == BOTTOM;
    }

    public ToolBar getToolBar() {
        return toolBar;
    }

    /**
     * {"position":"top"|"bottom","toolbar":{...}}; a failing bar is logged and left out.
     */
    public JSONObject toJSONConfig(Repository repository, Calculator calculator) {
        JSONObject jo = new JSONObject();
        try {
            // If a JSONException is thrown, the object keeps what was put before it, such as only
            // the position.
            jo.put("position", isBottomPos() ? "bottom" : "top");
            if (toolBar != null) {
                // With no bar, there is no toolbar key.
                jo.put("toolbar", toolBar.createJSONConfig(repository, calculator, null));
            }
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing position attribute means TOP.
            this.position = reader.getAttrAsInt("position", TOP);
        } else if (reader.isChildNode() && ToolBar.XML_TAG.equals(reader.getTagName())) {
            ToolBar tb = new ToolBar();
            reader.readXMLObject(tb);
            this.toolBar = tb;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("position", position);
        if (toolBar != null) {
            toolBar.writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ToolBarManager tbm = (ToolBarManager) super.clone();
        if (toolBar != null) {
            // The bar is deep-copied, so editing the copy's bar leaves the original's bar alone.
            tbm.toolBar = (ToolBar) toolBar.clone();
        }
        return tbm;
    }
}
