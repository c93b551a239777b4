package com.fr.io.exporter.excel.stream;

/**
 * 导出Excel时从各种字体中取出的基本属性.
 */
public interface FontAdapter {

    /**
     * @return 字号, 单位磅
     */
    float getSize();

    /**
     * Bold and italic are independent, so a font may report both.
     */
    boolean isBold();

    boolean isItalic();
}
