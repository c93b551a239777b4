package com.fr.report.web;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * What one kind of web preview (page, view or write) shows: its tool bars.
 */
public abstract class WebContent implements XMLable, Serializable {

    /**
     * Never null: the setter turns null into an empty array, so writeXML and clone read its length
     * without a check.
     */
    private ToolBarManager[] toolBarManagers = new ToolBarManager[0];

    public ToolBarManager[] getToolBarManagers() {
        return toolBarManagers;
    }

    public void setToolBarManagers(ToolBarManager[] toolBarManagers) {
        this.toolBarManagers = toolBarManagers == null ? new ToolBarManager[0] : toolBarManagers;
    }

    public void addToolBarManager(ToolBarManager manager) {
        // Each add copies the whole array into one a slot longer, so the managers keep the order
        // they were added in.
        ToolBarManager[] ms = new ToolBarManager[toolBarManagers.length + 1];
        System.arraycopy(toolBarManagers, 0, ms, 0, toolBarManagers.length);
        ms[toolBarManagers.length] = manager;
        toolBarManagers = ms;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("ToolBars".equals(tagName)) {
                // A ToolBars block replaces the managers held so far instead of appending to them.
                setToolBarManagers(null);
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && ToolBarManager.XML_TAG.equals(reader.getTagName())) {
                            readToolBarManager(reader);
                        }
                    }
                });
            } else if (ToolBarManager.XML_TAG.equals(tagName)) {
                // A manager tag met directly, outside a ToolBars block, is appended to the
                // managers already held.
                readToolBarManager(reader);
            }
        }
    }

    private void readToolBarManager(XMLableReader reader) {
        ToolBarManager tbm = new ToolBarManager();
        reader.readXMLObject(tbm);
        addToolBarManager(tbm);
    }

    /**
     * Writes the content inside the tag the owner opened.
     */
    public void writeXML(XMLPrintWriter writer) {
        // Empty content writes no ToolBars tag at all, and reading that back leaves the array
        // empty.
        if (toolBarManagers.length > 0) {
            writer.startTAG("ToolBars");
            for (int i = 0; i < toolBarManagers.length; i++) {
                toolBarManagers[i].writeXML(writer);
            }
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        WebContent wc = (WebContent) super.clone();
        ToolBarManager[] ms = new ToolBarManager[toolBarManagers.length];
        for (int i = 0; i < ms.length; i++) {
            // Each manager is cloned as well, so the tool bars of the copy can change without
            // touching this content.
            ms[i] = (ToolBarManager) toolBarManagers[i].clone();
        }
        wc.toolBarManagers = ms;
        return wc;
    }
}
