package com.fr.io.exporter.poi.wrapper;

/**
 * 导出时的POI富文本.
 *
 * @param <T> POI的富文本类型
 */
public interface POIRichStringAction<T> {

    /**
     * @return 包装的富文本
     */
    T getRichString();

    /**
     * 从start(含)到end(不含)的字符用该字体
     */
    void applyFont(int start, int end, POIFontAction font);
}
