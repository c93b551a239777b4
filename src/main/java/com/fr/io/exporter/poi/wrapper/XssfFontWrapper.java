package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.xssf.usermodel.XSSFFont;

/**
 * xlsx字体的包装; 空的包装等着工作簿新建的字体.
 */
public class XssfFontWrapper implements POIFontAction {

    private XSSFFont font;

    /**
     * getFont returns null until setFont is called.
     */
    public XssfFontWrapper() {
    }

    public XssfFontWrapper(XSSFFont font) {
        this.font = font;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        // A font that is not an XSSFFont throws ClassCastException here.
        this.font = (XSSFFont) font;
    }
}
