package com.fr.report.stable;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.page.stable.PaperSetting;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The page settings of a report: paper, header and footer heights, page order, centering,
 * shrink-to-fit mode and the frozen cell of write pages.
 */
public class ReportSettings implements ReportSettingsProvider, XMLable {

    public static final String XML_TAG = "ReportSettings";

    /** the settings of reports that set none */
    public static final ReportSettings DEFAULTSETTINGS = new ReportSettings();

    /** pages go down first, then across */
    public static final int PAGE_ORDER_DOWN_THEN_OVER = 0;
    /** pages go across first, then down */
    public static final int PAGE_ORDER_OVER_THEN_DOWN = 1;

    /**
     * Each new object gets its own default paper setting rather than a shared one.
     */
    private PaperSettingProvider paperSetting = new PaperSetting();
    private UNIT headerHeight = UNIT.ZERO;
    private UNIT footerHeight = UNIT.ZERO;
    private int pageOrder = PAGE_ORDER_DOWN_THEN_OVER;
    private boolean horizontalCenterOnPage = false;
    private boolean verticalCenterOnPage = false;
    /**
     * 0 is the default shrink mode. Only other values are written to XML.
     */
    private int shrinkToFitMode = 0;
    /**
     * Null means write pages have no frozen cell.
     */
    private ColumnRow writeFrozenColumnRow;
    private Background background;

    public ReportSettings() {
    }

    public PaperSettingProvider getPaperSetting() {
        return paperSetting;
    }

    public void setPaperSetting(PaperSettingProvider paperSetting) {
        this.paperSetting = paperSetting;
    }

    public UNIT getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(UNIT headerHeight) {
        this.headerHeight = headerHeight;
    }

    public UNIT getFooterHeight() {
        return footerHeight;
    }

    public void setFooterHeight(UNIT footerHeight) {
        this.footerHeight = footerHeight;
    }

    public int getPageOrder() {
        return pageOrder;
    }

    /**
     * Takes PAGE_ORDER_DOWN_THEN_OVER or PAGE_ORDER_OVER_THEN_DOWN. The value is not checked here.
     */
    public void setPageOrder(int pageOrder) {
        this.pageOrder = pageOrder;
    }

    public boolean isVerticalCenterOnPage() {
        return verticalCenterOnPage;
    }

    public int getShrinkToFitMode() {
        return shrinkToFitMode;
    }

    /**
     * Null when no cell is frozen.
     */
    public ColumnRow getWriteFrozenColumnRow() {
        return writeFrozenColumnRow;
    }

    public void setWriteFrozenColumnRow(ColumnRow writeFrozenColumnRow) {
        this.writeFrozenColumnRow = writeFrozenColumnRow;
    }

    /**
     * The background of the pages; null when they have none.
     */
    public Background getBackground() {
        return background;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Heights are kept in XML as FU longs, the same form writeXML writes with toFU. A
            // missing height reads as zero.
            headerHeight = FU.getInstance(reader.getAttrAsLong("headerHeight", 0));
            footerHeight = FU.getInstance(reader.getAttrAsLong("footerHeight", 0));
            // Each missing attribute falls back to the value the field starts with. An element
            // with no attributes therefore gives default settings.
            pageOrder = reader.getAttrAsInt("pageOrder", PAGE_ORDER_DOWN_THEN_OVER);
            horizontalCenterOnPage = reader.getAttrAsBoolean("horizontalCenterOnPage", false);
            verticalCenterOnPage = reader.getAttrAsBoolean("verticalCenterOnPage", false);
            shrinkToFitMode = reader.getAttrAsInt("shrinkToFitMode", 0);
            String frozen = reader.getAttrAsString("writeFrozenColumnRow", null);
            // With no attribute, no cell is frozen and nothing is parsed.
            writeFrozenColumnRow = frozen == null ? null : ColumnRow.valueOf(frozen);
        } else if (reader.isChildNode() && "PaperSetting".equals(reader.getTagName())) {
            // Each PaperSetting child replaces the current paper setting with a newly read one.
            PaperSetting ps = new PaperSetting();
            reader.readXMLObject(ps);
            paperSetting = ps;
        } else if (reader.isChildNode() && "Background".equals(reader.getTagName())) {
            background = BaseXMLUtils.readBackground(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Header and footer heights are always written. The other attributes are written only when
        // they differ from their defaults, which readXML puts back when they are absent.
        writer.startTAG(XML_TAG)
                .attr("headerHeight", headerHeight.toFU())
                .attr("footerHeight", footerHeight.toFU());
        if (pageOrder != PAGE_ORDER_DOWN_THEN_OVER) {
            writer.attr("pageOrder", pageOrder);
        }
        if (horizontalCenterOnPage) {
            writer.attr("horizontalCenterOnPage", true);
        }
        if (verticalCenterOnPage) {
            writer.attr("verticalCenterOnPage", true);
        }
        if (shrinkToFitMode != 0) {
            writer.attr("shrinkToFitMode", shrinkToFitMode);
        }
        if (writeFrozenColumnRow != null) {
            writer.attr("writeFrozenColumnRow", writeFrozenColumnRow.toString());
        }
        // A null paper setting writes no child element.
        if (paperSetting != null) {
            paperSetting.writeXML(writer);
        }
        if (background != null) {
            BaseXMLUtils.writeBackground(writer, background);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone shares every field, and only the paper setting is deep-copied. Heights, the
        // frozen cell and the background stay shared with the original.
        ReportSettings cloned = (ReportSettings) super.clone();
        if (paperSetting != null) {
            cloned.paperSetting = (PaperSettingProvider) paperSetting.clone();
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ReportSettings)) {
            return false;
        }
        ReportSettings o = (ReportSettings) obj;
        return pageOrder == o.pageOrder && horizontalCenterOnPage == o.horizontalCenterOnPage
                && verticalCenterOnPage == o.verticalCenterOnPage && shrinkToFitMode == o.shrinkToFitMode
                && ComparatorUtils.equals(headerHeight, o.headerHeight)
                && ComparatorUtils.equals(footerHeight, o.footerHeight)
                && ComparatorUtils.equals(paperSetting, o.paperSetting)
                && ComparatorUtils.equals(writeFrozenColumnRow, o.writeFrozenColumnRow);
    }

    public int hashCode() {
        // Uses only fields that equals compares, so equal settings hash alike. For example,
        // pageOrder 1 and shrink mode 2 give 33.
        return pageOrder * 31 + shrinkToFitMode;
    }
}
