package com.fr.io.exporter.poi.wrapper;

/**
 * 导出时对sheet打印设置的操作.
 */
public interface POIPrintSetupAction {

    /**
     * size is a POI paper size code, which the xlsx wrapper forwards unchanged.
     */
    void setPaperSize(short size);

    void setLandscape(boolean landscape);

    void setLeftToRight(boolean leftToRight);

    /**
     * @param margin 英寸
     */
    void setHeaderMargin(double margin);

    /**
     * @param margin 英寸
     */
    void setFooterMargin(double margin);
}
