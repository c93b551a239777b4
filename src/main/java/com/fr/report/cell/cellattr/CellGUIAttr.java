package com.fr.report.cell.cellattr;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a cell is shown and printed.
 */
public class CellGUIAttr implements XMLable {

    /** the attribute of cells that set none */
    public static final CellGUIAttr DEFAULT_CELLGUIATTR = new CellGUIAttr();

    /** adjust mode: follow the report settings */
    public static final int ADJUST_MODE_DEFAULT = 3;

    private boolean showAsImage = false;
    private boolean showAsHTML = false;
    private boolean showAsDownload = false;
    private String fileName;
    private boolean printContent = true;
    private boolean printBackground = true;
    private boolean previewContent = true;
    private boolean previewBackground = true;
    private String tooltipText;
    private int adjustMode = ADJUST_MODE_DEFAULT;

    public CellGUIAttr() {
    }

    public boolean isShowAsImage() {
        return showAsImage;
    }

    public boolean isShowAsHTML() {
        return showAsHTML;
    }

    public boolean isShowAsDownload() {
        return showAsDownload;
    }

    /**
     * The file name (a formula text allowed) used when the value is downloaded.
     */
    public String getFileName() {
        return fileName;
    }

    public boolean isPrintContent() {
        return printContent;
    }

    public boolean isPrintBackground() {
        return printBackground;
    }

    public boolean isPreviewContent() {
        return previewContent;
    }

    public boolean isPreviewBackground() {
        return previewBackground;
    }

    public String getTooltipText() {
        return tooltipText;
    }

    /**
     * How the cell shrinks to its content; ADJUST_MODE_DEFAULT follows the report settings.
     */
    public int getAdjustMode() {
        return adjustMode;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            showAsImage = reader.getAttrAsBoolean("showAsImage", false);
            showAsHTML = reader.getAttrAsBoolean("showAsHTML", false);
            showAsDownload = reader.getAttrAsBoolean("showAsDownload", false);
            fileName = reader.getAttrAsString("fileName", null);
            printContent = reader.getAttrAsBoolean("printContent", true);
            printBackground = reader.getAttrAsBoolean("printBackground", true);
            previewContent = reader.getAttrAsBoolean("previewContent", true);
            previewBackground = reader.getAttrAsBoolean("previewBackground", true);
            // The attribute is spelled "adjustmode" in lower case; writeXML must use the same
            // name.
            adjustMode = reader.getAttrAsInt("adjustmode", ADJUST_MODE_DEFAULT);
        } else if (reader.isChildNode() && "ToolTipText".equals(reader.getTagName())) {
            tooltipText = reader.getElementValue();
        }
    }

    /**
     * An attribute is written only when it differs from its default. Those defaults must match
     * both the field initialisers and the defaults in readXML. When every value is default, an
     * empty CellGUIAttr tag is written.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CellGUIAttr");
        if (showAsImage) {
            writer.attr("showAsImage", true);
        }
        if (showAsHTML) {
            writer.attr("showAsHTML", true);
        }
        if (showAsDownload) {
            writer.attr("showAsDownload", true);
        }
        if (fileName != null) {
            writer.attr("fileName", fileName);
        }
        if (!printContent) {
            writer.attr("printContent", false);
        }
        if (!printBackground) {
            writer.attr("printBackground", false);
        }
        if (!previewContent) {
            writer.attr("previewContent", false);
        }
        if (!previewBackground) {
            writer.attr("previewBackground", false);
        }
        if (adjustMode != ADJUST_MODE_DEFAULT) {
            writer.attr("adjustmode", adjustMode);
        }
        if (tooltipText != null) {
            writer.startTAG("ToolTipText").textNode(tooltipText).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // Every field is a boolean, an int or a String, so the shallow copy shares nothing that
        // can change.
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof CellGUIAttr)) {
            return false;
        }
        CellGUIAttr o = (CellGUIAttr) obj;
        return showAsImage == o.showAsImage && showAsHTML == o.showAsHTML && showAsDownload == o.showAsDownload
                && printContent == o.printContent && printBackground == o.printBackground
                && previewContent == o.previewContent && previewBackground == o.previewBackground
                && adjustMode == o.adjustMode && ComparatorUtils.equals(fileName, o.fileName)
                && ComparatorUtils.equals(tooltipText, o.tooltipText);
    }

    public int hashCode() {
        // Only adjustMode is used, a field that equals compares, so equal attributes share a hash.
        return adjustMode;
    }
}
