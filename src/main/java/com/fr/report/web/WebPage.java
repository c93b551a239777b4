package com.fr.report.web;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 分页预览的属性: 页面是否居中, 是否用重量级的td, 是否以图片方式画出.
 */
public class WebPage extends WebContent {

    private boolean viewAtCenter = true;
    private boolean tdHeavy = false;
    private boolean paintModel = false;

    /**
     * Whether the pages are shown at the center of the browser.
     */
    public boolean isViewAtCenter() {
        return viewAtCenter;
    }

    /**
     * Whether each cell is written as a heavy td (with an inner div keeping its size).
     */
    public boolean isTDHeavy() {
        return tdHeavy;
    }

    /**
     * Whether the pages are shown as images rather than as html tables.
     */
    public boolean isPaintModel() {
        return paintModel;
    }

    public void readXML(XMLableReader reader) {
        // The tool bars are read first from the same child node, then the node is checked for the
        // page attributes.
        super.readXML(reader);
        if (reader.isChildNode() && "WebPageAttr".equals(reader.getTagName())) {
            // The defaults here match the field initial values, so a missing attribute leaves the
            // value a new WebPage would have.
            this.viewAtCenter = reader.getAttrAsBoolean("isViewAtCenter", true);
            this.tdHeavy = reader.getAttrAsBoolean("isTDHeavy", false);
            this.paintModel = reader.getAttrAsBoolean("isPaintModel", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // All three attributes are always written, even when they hold their defaults.
        writer.startTAG("WebPageAttr").attr("isViewAtCenter", viewAtCenter).attr("isTDHeavy", tdHeavy)
                .attr("isPaintModel", paintModel).end();
    }
}
