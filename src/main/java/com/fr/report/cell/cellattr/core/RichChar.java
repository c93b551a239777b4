package com.fr.report.cell.cellattr.core;

import com.fr.base.Style;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedStyleList;

/**
 * A run of text of a rich text, in one style.
 */
public class RichChar implements XMLable {

    private String text = "";
    private Style style = Style.DEFAULT_STYLE;

    public RichChar() {
    }

    public RichChar(String text, Style style) {
        // Text and style are never null: null becomes the empty text or the default style.
        this.text = text == null ? "" : text;
        this.style = style == null ? Style.DEFAULT_STYLE : style;
    }

    public String getText() {
        return text;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style == null ? Style.DEFAULT_STYLE : style;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // When no style is found, a missing attribute (-1) keeps the current style. Only an
            // index of 0 or more is resolved later.
            int index = reader.getAttrAsInt("s", -1);
            Style s = SynchronizedStyleList.getSynchronizedStyleList().getStyle(index);
            if (s != null) {
                style = s;
            } else if (index >= 0) {
                // the style list of a template may come after its cells
                SynchronizedStyleList.getSynchronizedStyleList().setStyleLater(this, index);
            }
        } else if (reader.isCharacters()) {
            text = reader.getContent();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The style is written as its index in the shared style list, the same index readXML looks
        // up.
        writer.startTAG("RC").attr("s", SynchronizedStyleList.getSynchronizedStyleList().indexOfStyle(style))
                .textNode(text).end();
    }

    /**
     * Shallow copy: the clone shares text and style.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return text;
    }
}
