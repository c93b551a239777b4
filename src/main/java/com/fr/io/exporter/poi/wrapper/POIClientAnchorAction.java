package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.ClientAnchor;

/**
 * 导出时对图片锚点的操作.
 */
public interface POIClientAnchorAction {

    /**
     * @return 包装的锚点
     */
    ClientAnchor getAnchor();

    /**
     * @param type 0随单元格移动并缩放, 2随单元格移动但不缩放, 3不随单元格移动
     */
    void setAnchorType(int type);
}
