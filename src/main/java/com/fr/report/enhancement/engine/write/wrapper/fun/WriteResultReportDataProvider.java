package com.fr.report.enhancement.engine.write.wrapper.fun;

import com.fr.general.Background;
import com.fr.report.enhancement.engine.write.wrapper.dimension.ReportCaseDimensionTool;
import com.fr.report.enhancement.engine.write.wrapper.util.AppendRowResult;
import com.fr.report.enhancement.engine.write.wrapper.util.BlockType;
import com.fr.report.enhancement.engine.write.wrapper.util.DeleteRowResult;
import com.fr.stable.ColumnRow;
import com.fr.write.WriteException;

import java.util.EnumMap;
import java.util.List;

/**
 * One write result sheet of a session as the enhanced write page sees it: its blocks and cells,
 * and the row operations on it.
 */
public interface WriteResultReportDataProvider {

    /**
     * The id of the cell at the column and row.
     */
    String getCeId(int column, int row);

    /**
     * The cell at the column and row, null when there is none.
     */
    WriteCellElementInfo getCeInfo(int column, int row);

    /**
     * The blocks of the sheet by type.
     */
    EnumMap<BlockType, WriteResultBlockDataProvider> getBlocks();

    /**
     * The block of the type, null when the sheet has none.
     */
    WriteResultBlockDataProvider getBlock(BlockType type);

    /**
     * The visible cells met by the pixel box given in sheet pixels.
     */
    List<WriteCellElementInfo> getCEInfoByScope(int pixelLeft, int pixelTop, int pixelWidth, int pixelHeight);

    /**
     * The cells holding field editors.
     */
    List<WriteCellElementInfo> getEditorCEInfo();

    /**
     * The cells holding editor widgets, which the page lets the user select.
     */
    List<WriteCellElementInfo> getSelectableEditorCEInfo();

    /**
     * Matched by widget name. A list is returned because the name may be met in more than one
     * cell.
     */
    List<WriteCellElementInfo> getCEInfoByWidgetName(String widgetName);

    /**
     * Inserts rows at the cell (before it when side is true), count being the number of rows;
     * null when nothing was inserted.
     */
    AppendRowResult insertRow(ColumnRow appendCR, boolean side, boolean actual, int count) throws WriteException;

    /**
     * Deletes the rows of the cells, or restores them when delete is false.
     */
    DeleteRowResult deleteOrUnDeleteRow(ColumnRow[] appendCR, boolean delete, boolean actual) throws WriteException;

    /**
     * Reads the sheet again after its cells changed.
     */
    void refresh();

    /**
     * The index getReport of the book takes for this sheet.
     */
    int getCurrentReportIndex();

    Background getSheetBackground();

    /**
     * The tool reads sizes only once. After insertRow, deleteOrUnDeleteRow or refresh, ask for it
     * again rather than keeping an old one.
     */
    ReportCaseDimensionTool getDimensionTool();
}
