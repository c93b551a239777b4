/*
 * Report-level view of one sheet in a write session, built on AbstractReportWrapper's cell map,
 * block map, dimension tool and current result report. It looks up cell infos by grid position,
 * pixel window, widget type or widget name, and performs row insert, delete and undelete on the
 * result report. Every row change that goes through recalculates the report with the session's
 * execute parameters and then calls refresh, so cell infos obtained earlier may no longer match
 * the map. The result objects carry the changed-sheet list built from that recalculation.
 */
package com.fr.report.enhancement.engine.write.wrapper.impl;

import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.Widget;
import com.fr.general.Background;
import com.fr.report.enhancement.engine.write.wrapper.AbstractReportWrapper;
import com.fr.report.enhancement.engine.write.wrapper.cellmap.CellInfoUtils;
import com.fr.report.enhancement.engine.write.wrapper.dimension.ReportCaseDimensionTool;
import com.fr.report.enhancement.engine.write.wrapper.dimension.WriteDimension;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteCellElementInfo;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultBlockDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.util.AppendRowResult;
import com.fr.report.enhancement.engine.write.wrapper.util.BlockType;
import com.fr.report.enhancement.engine.write.wrapper.util.DeleteRowResult;
import com.fr.stable.ColumnRow;
import com.fr.stable.collections.array.IntArray;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.write.AppendRowData;
import com.fr.write.WriteException;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;

public class WriteResultReportWrapper extends AbstractReportWrapper {

    public WriteResultReportWrapper(ReportSessionIDInfor sessionID, Repository repository, int index) {
        super(sessionID, repository, index);
    }

    @Override
    public String getCeId(int column, int row) {
        // Throws instead of returning null when no cell sits at the position; getCeInfo is the
        // null-tolerant lookup.
        if (ceInfoMap.get(column, row) != null) {
            return ceInfoMap.get(column, row).getCeId();
        }
        throw new NullPointerException("Cell at current column row does not exist");


    }

    @Override
    public WriteCellElementInfo getCeInfo(int column, int row) {
        return ceInfoMap.get(column, row);
    }


    public EnumMap<BlockType, WriteResultBlockDataProvider> getBlocks() {
        // Blocks are computed once, on the first call that finds the map empty.
        if (blockMap.isEmpty()) {
            calculateBlocks();
        }
        return blockMap;
    }

    public AppendRowResult insertRow(ColumnRow appendCR, boolean side, boolean actual, int direction) throws
            WriteException {
        AppendRowData resultAppendRowData;
        // When actual is set, simpleAppendData is used; otherwise appendData, which takes one flag
        // fewer.
        if (actual) {
            resultAppendRowData = currentResultReport.
                    simpleAppendData(appendCR, side, direction, false, false);
        } else {
            resultAppendRowData = currentResultReport.
                    appendData(appendCR, side, direction, false);
        }
        // A null append result means nothing was inserted, so no recalculation or refresh happens
        // and the method returns null.
        if (resultAppendRowData != null) {
            List<Integer> changedSheets = currentResultReport.
                    recalculate(null, sessionIDInfor.getParameterMap4Execute(), false);
            refresh();
            return new AppendRowResult(getChangedSheetList(changedSheets), resultAppendRowData);
        }
        return null;
    }

    @Override
    public DeleteRowResult deleteOrUnDeleteRow(ColumnRow[] appendCR, boolean delete, boolean actual) throws WriteException {
        // With actual set, rows are removed through simpleDeleteData whatever the delete flag
        // says; otherwise the delete flag chooses between deleteData and unDeleteData.
        if (actual) {
            for (ColumnRow cr : appendCR) {
                currentResultReport.simpleDeleteData(cr);
            }
        } else {
            if (delete) {
                for (ColumnRow cr : appendCR) {
                    currentResultReport.deleteData(cr);
                }
            } else {
                for (ColumnRow cr : appendCR) {
                    currentResultReport.unDeleteData(cr);
                }
            }
        }
        List<Integer> changedSheets = currentResultReport.recalculate(null, sessionIDInfor.getParameterMap4Execute(), false);
        refresh();
        // The next selection is derived from the last position passed, so the array must hold at
        // least one entry.
        ColumnRow nextSelectedColumnRow = getNextSelectedColumnRow(appendCR[appendCR.length -1]);
        return new DeleteRowResult(getChangedSheetList(changedSheets), nextSelectedColumnRow);
    }

    @Override
    public WriteResultBlockDataProvider getBlock(BlockType type) {
        return getBlocks().get(type);
    }


    @Override
    public List<WriteCellElementInfo> getCEInfoByScope(int pixelLeft, int pixelTop, int pixelWidth, int pixelHeight) {
        List<WriteCellElementInfo> ceInfoList = new ArrayList<WriteCellElementInfo>();
        // Finds the grid rows and columns touching the pixel window, then checks each row and
        // column pair, row by row.
        IntArray rowArray = dimensionTool.getRowsWithinPixels(pixelTop, pixelHeight);
        IntArray columnArray = dimensionTool.getColumnsWithinPixels(pixelLeft, pixelWidth);
        //由于搜索出的单元格并不和先前传入的像素坐标完全重合，所以要仔细排查
        WriteDimension searchDimension = new WriteDimension(pixelLeft, pixelTop, pixelWidth, pixelHeight);
        for (int i = 0; i < rowArray.size; i++) {
            for (int j = 0; j < columnArray.size; j++) {
                int currentColumn = columnArray.get(j);
                int currentRow = rowArray.get(i);
                // getCEInfoIfExist also receives the window, because the grid cells found can
                // extend past the requested pixels.
                WriteCellElementInfo ceInfo = CellInfoUtils.getCEInfoIfExist(ceInfoMap, currentColumn, currentRow, searchDimension);
                if (ceInfo != null) {
                    if (ceInfo.getDimension().visible()) {
                        // A merged cell covers several grid positions and would be found once per
                        // position; contains uses equals to keep a single entry.
                        if (!ceInfoList.contains(ceInfo)) {
                            ceInfoList.add(ceInfo);
                        }
                    }
                }
            }
        }
        return ceInfoList;
    }

    @Override
    public List<WriteCellElementInfo> getEditorCEInfo() {
        List<WriteCellElementInfo> editorCEInfoList = new ArrayList<WriteCellElementInfo>();
        Iterator<WriteCellElementInfo> it = ceInfoMap.iterator();
        while (it.hasNext()) {
            WriteCellElementInfo ceInfo = it.next();
            // Only widgets that are FieldEditor instances count; cells without a widget fail the
            // instanceof check and are skipped.
            if (ceInfo.getWidget() instanceof FieldEditor) {
                editorCEInfoList.add(ceInfo);
            }
        }
        return editorCEInfoList;
    }

    @Override
    public List<WriteCellElementInfo> getSelectableEditorCEInfo() {
        List<WriteCellElementInfo> selectableEditorCEInfoList = new ArrayList<WriteCellElementInfo>();
        Iterator<WriteCellElementInfo> it = ceInfoMap.iterator();
        while (it.hasNext()) {
            WriteCellElementInfo ceInfo = it.next();
            Widget wi = ceInfo.getWidget();
            // Selection here relies on Widget.isEditor rather than the type check used by
            // getEditorCEInfo.
            if (wi != null && wi.isEditor()) {
                selectableEditorCEInfoList.add(ceInfo);
            }
        }

        return selectableEditorCEInfoList;
    }

    @Override
    public List<WriteCellElementInfo> getCEInfoByWidgetName(String widgetName) {
        List<WriteCellElementInfo> ceInfoList = new ArrayList<WriteCellElementInfo>();
        // A null name returns an empty list; matching is exact, using String.equals.
        if (widgetName == null) {
            return ceInfoList;
        }
        Iterator<WriteCellElementInfo> it = ceInfoMap.iterator();
        while (it.hasNext()) {
            WriteCellElementInfo ceInfo = it.next();
            Widget wi = ceInfo.getWidget();
            if (wi != null && widgetName.equals(wi.getWidgetName())) {
                ceInfoList.add(ceInfo);
            }
        }
        return ceInfoList;
    }

    @Override
    public int getCurrentReportIndex() {
        return this.currentReportIndex;
    }

    @Override
    public Background getSheetBackground() {
        // Returns null when the sheet has no report settings.
        if (currentResultReport.getReportSettings() == null) {
            return null;
        }
        return currentResultReport.getReportSettings().getBackground();
    }

    @Override
    public ReportCaseDimensionTool getDimensionTool() {
        return dimensionTool;
    }
}
