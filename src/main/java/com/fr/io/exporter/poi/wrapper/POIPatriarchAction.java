package com.fr.io.exporter.poi.wrapper;

/**
 * 导出时对sheet画布的操作.
 */
public interface POIPatriarchAction {

    /**
     * 在锚点处放工作簿中序号为pictureIndex的图片
     */
    void createPicture(POIClientAnchorAction anchor, int pictureIndex);
}
