package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;

/**
 * xlsx单元格样式的包装.
 */
public class XssfCellStyleWrapper implements POICellStyleAction {

    private XSSFCellStyle cellStyle;

    /**
     * The style is kept as given, and getCellStyle returns this same instance.
     */
    public XssfCellStyleWrapper(XSSFCellStyle cellStyle) {
        this.cellStyle = cellStyle;
    }

    public CellStyle getCellStyle() {
        return cellStyle;
    }
}
