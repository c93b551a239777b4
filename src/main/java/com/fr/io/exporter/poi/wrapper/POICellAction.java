package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.Cell;

/**
 * 导出时正在写的POI单元格.
 */
public interface POICellAction {

    /**
     * @return 包装的单元格
     */
    Cell getCell();
}
