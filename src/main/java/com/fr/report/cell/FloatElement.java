package com.fr.report.cell;

import com.fr.base.Style;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.NameJavaScriptGroup;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.core.utils.StyleWithSize;
import com.fr.xml.SynchronizedStyleList;

/**
 * An element floating over the cells of a report, placed by its distance to the top-left corner.
 */
public class FloatElement implements XMLable {

    public static final String XML_TAG = "FloatElement";

    private String name;
    private Object value;
    private Style style;
    private UNIT leftDistance = UNIT.ZERO;
    private UNIT topDistance = UNIT.ZERO;
    /**
     * The defaults are 72 by 19 pixels at 96 dpi; readXML keeps the current size when the width or
     * height attribute is missing.
     */
    private UNIT width = FU.valueOfPix(72, 96);
    private UNIT height = FU.valueOfPix(19, 96);
    private NameJavaScriptGroup nameHyperlinkGroup;
    // the distances inside the clipped page the element was cut into; null when not clipped
    private UNIT leftDistanceInClippedPage;
    private UNIT topDistanceInClippedPage;

    public FloatElement() {
    }

    public FloatElement(Object value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public Style getStyle() {
        // A missing style reads as the default style, but writeXML tests the field, so no style
        // index is written for it.
        return style == null ? Style.DEFAULT_STYLE : style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    /**
     * The distance to the left side; inside a clipped page, the distance in that page.
     */
    public UNIT getLeftDistance() {
        // Once a clipped distance is set, setLeftDistance no longer changes what this returns; the
        // same holds for the top distance.
        return leftDistanceInClippedPage == null ? leftDistance : leftDistanceInClippedPage;
    }

    public void setLeftDistance(UNIT leftDistance) {
        this.leftDistance = leftDistance;
    }

    /**
     * The distance to the top side; inside a clipped page, the distance in that page.
     */
    public UNIT getTopDistance() {
        return topDistanceInClippedPage == null ? topDistance : topDistanceInClippedPage;
    }

    public void setTopDistance(UNIT topDistance) {
        this.topDistance = topDistance;
    }

    public void setLeftDistance_inClippedPage(UNIT leftDistance) {
        this.leftDistanceInClippedPage = leftDistance;
    }

    public void setTopDistance_inClippedPage(UNIT topDistance) {
        this.topDistanceInClippedPage = topDistance;
    }

    public UNIT getWidth() {
        return width;
    }

    public void setWidth(UNIT width) {
        this.width = width;
    }

    public UNIT getHeight() {
        return height;
    }

    public void setHeight(UNIT height) {
        this.height = height;
    }

    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return nameHyperlinkGroup;
    }

    /**
     * The html of the element content, sized at the resolution of the repository.
     */
    public Tag toTag(Repository repo) {
        // Both sizes are turned into pixels at the repository resolution, and the same pixel sizes
        // are used for the div and for the painted value.
        int resolution = repo.getResolution();
        int w = width.toPixI(resolution);
        int h = height.toPixI(resolution);
        Tag tag = new Tag("div").css("width", w + "px").css("height", h + "px");
        ReportHTMLWriterUtils.value2PaintableTag(value, new StyleWithSize(getStyle(), w, h), tag, repo);
        return tag;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            name = reader.getAttrAsString("name", null);
            leftDistance = FU.getInstance(reader.getAttrAsLong("left", 0));
            topDistance = FU.getInstance(reader.getAttrAsLong("top", 0));
            width = FU.getInstance(reader.getAttrAsLong("width", width.toFU()));
            height = FU.getInstance(reader.getAttrAsLong("height", height.toFU()));
            // -1 means no style; writeXML writes "s" only for a style that is set.
            int styleIndex = reader.getAttrAsInt("s", -1);
            if (styleIndex >= 0) {
                // the style list of a template may come after its float elements
                SynchronizedStyleList.getSynchronizedStyleList().setStyleLater(this, styleIndex);
            }
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (GeneralXMLTools.OBJECT_TAG.equals(tagName)) {
                value = GeneralXMLTools.readObject(reader);
            } else if (NameJavaScriptGroup.XML_TAG.equals(tagName)) {
                nameHyperlinkGroup = new NameJavaScriptGroup();
                reader.readXMLObject(nameHyperlinkGroup);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (name != null) {
            writer.attr("name", name);
        }
        // The plain distances are saved, never the clipped ones that getLeftDistance and
        // getTopDistance may return.
        writer.attr("left", leftDistance.toFU()).attr("top", topDistance.toFU())
                .attr("width", width.toFU()).attr("height", height.toFU());
        if (style != null) {
            writer.attr("s", SynchronizedStyleList.getSynchronizedStyleList().indexOfStyle(style));
        }
        GeneralXMLTools.writeObject(writer, value);
        if (nameHyperlinkGroup != null) {
            nameHyperlinkGroup.writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields by reference; only the hyperlink group is cloned, so the
        // value, style and sizes are shared with the copy.
        FloatElement cloned = (FloatElement) super.clone();
        if (nameHyperlinkGroup != null) {
            cloned.nameHyperlinkGroup = (NameJavaScriptGroup) nameHyperlinkGroup.clone();
        }
        return cloned;
    }
}
