package com.fr.page.stable;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.general.ComparatorUtils;
import com.fr.page.PaperSettingProvider;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 纸张设置: 默认A4纵向, 上下1英寸, 左右0.75英寸的页边距.
 */
public class PaperSetting implements PaperSettingProvider {

    private PaperSize paperSize = PaperSize.PAPERSIZE_A4;
    /**
     * Arguments run top, left, bottom, right: 1 inch top and bottom, 0.75 inch left and right.
     */
    private Margin margin = createMargin(new INCH(1f), new INCH(0.75f), new INCH(1f), new INCH(0.75f));
    private int orientation = PORTRAIT;

    public PaperSetting() {
    }

    public PaperSize getPaperSize() {
        return paperSize;
    }

    public void setPaperSize(PaperSize paperSize) {
        this.paperSize = paperSize;
    }

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing orientation attribute falls back to PORTRAIT.
            orientation = reader.getAttrAsInt("orientation", PORTRAIT);
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("PaperSize".equals(tagName)) {
                // Replaces the paper size as a whole; a missing width or height reads as 0.
                paperSize = new PaperSize(readUnit(reader, "width"), readUnit(reader, "height"));
            } else if ("Margin".equals(tagName)) {
                // Attribute order matches createMargin: top, left, bottom, right.
                margin = createMargin(readUnit(reader, "top"), readUnit(reader, "left"),
                        readUnit(reader, "bottom"), readUnit(reader, "right"));
            }
        }
    }

    private static Margin createMargin(UNIT top, UNIT left, UNIT bottom, UNIT right) {
        Margin m = new Margin();
        m.setTop(top);
        m.setLeft(left);
        m.setBottom(bottom);
        m.setRight(right);
        return m;
    }

    /**
     * 长度以FU保存
     */
    private static UNIT readUnit(XMLableReader reader, String name) {
        // Lengths are stored as FU, matching the toFU values writeXML writes; a missing attribute
        // gives 0.
        return FU.getInstance(reader.getAttrAsLong(name, 0));
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("PaperSetting").attr("orientation", orientation);
        // A null paper size or margin writes no element, so reading back keeps the defaults.
        if (paperSize != null) {
            writer.startTAG("PaperSize").attr("width", paperSize.getWidth().toFU())
                    .attr("height", paperSize.getHeight().toFU()).end();
        }
        if (margin != null) {
            writer.startTAG("Margin").attr("top", margin.getTop().toFU())
                    .attr("left", margin.getLeft().toFU())
                    .attr("bottom", margin.getBottom().toFU())
                    .attr("right", margin.getRight().toFU()).end();
        }
        writer.end();
    }

    public boolean equals(Object o) {
        return o instanceof PaperSetting
                && ComparatorUtils.equals(paperSize, ((PaperSetting) o).paperSize)
                && ComparatorUtils.equals(margin, ((PaperSetting) o).margin)
                && orientation == ((PaperSetting) o).orientation;
    }

    public int hashCode() {
        // Uses only orientation and paper size. This stays consistent with equals, because equal
        // settings share both.
        return orientation * 31 + (paperSize == null ? 0 : paperSize.hashCode());
    }

    /**
     * Field-by-field copy: the copy shares the PaperSize and Margin objects, so setting a side on
     * that Margin changes both.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
