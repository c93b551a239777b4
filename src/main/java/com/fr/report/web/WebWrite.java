package com.fr.report.web;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 填报预览的属性: whether all editors show as widgets, whether the sheet view sits at the left,
 * and where the sheet tabs stand.
 */
public class WebWrite extends WebContent {

    /**
     * Sheet tab positions; bottom is the default.
     */
    public static final int SHEET_TOP = 1;
    public static final int SHEET_LEFT = 2;
    public static final int SHEET_BOTTOM = 3;

    /**
     * These initial values match the defaults readXML uses when an attribute is missing.
     */
    private boolean showWidgets = true;
    private boolean viewAtLeft = true;
    private int sheetPosition = SHEET_BOTTOM;

    public boolean isShowWidgets() {
        return showWidgets;
    }

    public boolean isViewAtLeft() {
        return viewAtLeft;
    }

    public int getSheetPosition() {
        return sheetPosition;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "WebWriteAttr".equals(reader.getTagName())) {
            this.showWidgets = reader.getAttrAsBoolean("showWidgets", true);
            this.viewAtLeft = reader.getAttrAsBoolean("viewAtLeft", true);
            // The number is stored as read; SHEET_BOTTOM is used only when the attribute is
            // absent.
            this.sheetPosition = reader.getAttrAsInt("sheetPosition", SHEET_BOTTOM);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // All three attributes are always written, even when they hold their defaults.
        writer.startTAG("WebWriteAttr").attr("showWidgets", showWidgets).attr("viewAtLeft", viewAtLeft)
                .attr("sheetPosition", sheetPosition).end();
    }
}
