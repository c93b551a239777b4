package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.Cell;

/**
 * xlsx单元格的包装.
 */
public class XssfCellWrapper implements POICellAction {

    private Cell cell;

    /**
     * This only holds the cell, because the interface declares no operations.
     */
    public XssfCellWrapper(Cell cell) {
        this.cell = cell;
    }
}
