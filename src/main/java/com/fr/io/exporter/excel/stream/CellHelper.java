package com.fr.io.exporter.excel.stream;

import com.fr.report.cell.CellElement;

/**
 * 报表的单元格和它在导出sheet中的实际位置.
 */
public class CellHelper {

    /**
     * cell is the report element. realPosition is where it lands in the exported sheet.
     */
    private CellElement cell;
    private CellPosition realPosition;

    public CellHelper(CellElement cell, CellPosition realPosition) {
        this.cell = cell;
        this.realPosition = realPosition;
    }

    public CellElement getCell() {
        return cell;
    }

    public CellPosition getRealPosition() {
        return realPosition;
    }
}
