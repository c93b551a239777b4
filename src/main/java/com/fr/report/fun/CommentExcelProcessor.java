package com.fr.report.fun;

import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Plugin hook: adds cell comments to an exported excel sheet.
 */
public interface CommentExcelProcessor {

    /**
     * Export direction: comments come from the report cells and are drawn through the drawing
     * given for the sheet.
     */
    void addCellComment(Sheet sheet, ElementCase report, Drawing patriarch);

    /**
     * Turns the comment of an imported excel cell into the tooltip of the cell element.
     */
    void convertCommentToTooltip(CellElement cellElement, Cell cell);
}
