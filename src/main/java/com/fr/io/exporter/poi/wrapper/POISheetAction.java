package com.fr.io.exporter.poi.wrapper;

/**
 * 导出时对POI sheet的操作.
 */
public interface POISheetAction {

    /**
     * This sets whether printed content is centered vertically on the page.
     */
    void setVerticallyCenter(boolean value);

    /**
     * @param margin 0左, 1右, 2上, 3下
     * @param size   英寸
     */
    void setMargin(short margin, double size);

    /**
     * 在该行之后分页
     */
    void setRowBreak(int row);

    /**
     * 在该列之后分页
     */
    void setColumnBreak(int column);
}
