package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.xssf.usermodel.XSSFRichTextString;

/**
 * xlsx富文本的包装.
 */
public class XssfRichStringWrapper implements POIRichStringAction<XSSFRichTextString> {

    private XSSFRichTextString richString;

    public XssfRichStringWrapper(XSSFRichTextString richString) {
        this.richString = richString;
    }

    public XSSFRichTextString getRichString() {
        return richString;
    }

    public void applyFont(int start, int end, POIFontAction font) {
        // The font wrapper must already hold a font. start is inclusive and end is exclusive.
        richString.applyFont(start, end, font.getFont());
    }
}
