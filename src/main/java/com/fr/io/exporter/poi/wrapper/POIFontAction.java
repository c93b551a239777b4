package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.Font;

/**
 * 导出时的POI字体.
 */
public interface POIFontAction {

    /**
     * @return 包装的字体
     */
    Font getFont();

    /**
     * 包装新建的字体
     */
    void setFont(Font font);
}
