package com.fr.io.exporter.poi.wrapper;

/**
 * 导出时正在写的POI单元格.
 */
public interface POICellAction {
}
