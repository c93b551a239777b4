package com.fr.io.exporter.poi.wrapper;

/**
 * 导出时对页眉或页脚的操作, 文字中可含POI的页眉页脚域代码.
 */
public interface POIHeaderFooterAction {

    /**
     * Each setter writes one of the three sections, and the text is passed on as is.
     */
    void setLeft(String text);

    void setCenter(String text);

    void setRight(String text);
}
