package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.CellStyle;

/**
 * 导出时的POI单元格样式.
 */
public interface POICellStyleAction {

    /**
     * @return 包装的样式
     */
    CellStyle getCellStyle();
}
