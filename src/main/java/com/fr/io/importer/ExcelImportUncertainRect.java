package com.fr.io.importer;

import com.fr.report.cell.CellElement;

/**
 * 填报报表中导入Excel时行数不确定的区域: 最上层扩展的单元格和其它独立扩展(空洞)的单元格.
 * 没有扩展单元格时区域为空.
 */
public class ExcelImportUncertainRect {

    private CellElement[] topCellElements;
    private CellElement[] holeCellElements;

    /**
     * The defaults are empty arrays, never null, for a report without expanding cells.
     */
    public ExcelImportUncertainRect() {
        this(new CellElement[0], new CellElement[0]);
    }

    public ExcelImportUncertainRect(CellElement[] topCellElements, CellElement[] holeCellElements) {
        this.topCellElements = topCellElements;
        this.holeCellElements = holeCellElements;
    }
}
