package com.fr.web.core.utils;

import com.fr.base.Style;

import java.awt.Dimension;

/**
 * 单元格样式和单元格的宽高(像素), 网页输出时一起传递.
 */
public class StyleWithSize {

    /**
     * Sizes are pixels. Only the width can be changed after construction; the style and the height
     * stay as given.
     */
    private Style style;
    private int width;
    private int height;

    public StyleWithSize(Style style, int width, int height) {
        this.style = style;
        this.width = width;
        this.height = height;
    }

    public Style getStyle() {
        return style;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * @return 宽高
     */
    public Dimension getDimension() {
        // A new Dimension on every call, so changing it leaves this object alone.
        return new Dimension(width, height);
    }
}
