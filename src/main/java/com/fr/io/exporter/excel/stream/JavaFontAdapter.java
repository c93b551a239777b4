package com.fr.io.exporter.excel.stream;

import java.awt.Font;

/**
 * java字体的基本属性.
 */
public class JavaFontAdapter implements FontAdapter {

    private Font font;

    public JavaFontAdapter(Font font) {
        this.font = font;
    }

    public float getSize() {
        // getSize2D keeps fractional sizes such as 10.5 points, which the int getSize cannot hold.
        return font.getSize2D();
    }

    public boolean isBold() {
        return font.isBold();
    }

    public boolean isItalic() {
        return font.isItalic();
    }
}
