/*
 * Builds the write-mode layout of one result sheet, taken from the session's report at the given
 * index. Construction stores every cell in a shared info map, and refresh() rebuilds that map
 * before laying out the pixel blocks. When a frozen column/row is set, each cell is first assigned
 * to the corner, north, west or center block by its top-left position. Merged cells that cross the
 * frozen line are then split into block-local pieces, measured, and shifted so their coordinates
 * are relative to their block's origin. Border rendering runs once every cell is in the map.
 */
package com.fr.report.enhancement.engine.write.wrapper;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.core.reserve.RelationElem;
import com.fr.report.enhancement.engine.write.wrapper.border.BorderRender;
import com.fr.report.enhancement.engine.write.wrapper.cellmap.CellElementInfoMap;
import com.fr.report.enhancement.engine.write.wrapper.cellmap.CellInfoUtils;
import com.fr.report.enhancement.engine.write.wrapper.dimension.ReportCaseDimensionTool;
import com.fr.report.enhancement.engine.write.wrapper.dimension.WriteDimension;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteCellElementInfo;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultBlockDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultReportDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.impl.WriteCEInfo;
import com.fr.report.enhancement.engine.write.wrapper.impl.WriteResultBlockWrapper;
import com.fr.report.enhancement.engine.write.wrapper.util.BlockType;
import com.fr.report.enhancement.engine.write.wrapper.util.WriteDirection;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.write.cal.WB;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class AbstractReportWrapper implements WriteResultReportDataProvider {
    protected ReportCaseDimensionTool dimensionTool;
    /**
     * Keyed by block type and filled only by calculateBlocks, which clears it first; CENTER is
     * always present after that call, and the others only when their frozen extent is non-zero.
     */
    protected EnumMap<BlockType, WriteResultBlockDataProvider> blockMap = new EnumMap<>(BlockType.class);
    /**
     * Sized by the sheet's column and row counts; replaced wholesale on refresh rather than
     * cleared.
     */
    protected CellElementInfoMap ceInfoMap;
    protected Repository firstInitRepo; //页面初始化时的服务器
    /**
     * Sheet index passed to getReport2Show to pick the result workbook this wrapper represents.
     */
    protected int currentReportIndex = 0;
    protected ReportSessionIDInfor sessionIDInfor;
    protected WB currentResultReport;

    private ColumnRow frozenColumnRow;

    public AbstractReportWrapper(ReportSessionIDInfor sessionIDInfor, Repository firstInitRepo, int currentReportIndex) {
        this.sessionIDInfor = sessionIDInfor;
        this.currentReportIndex = currentReportIndex;
        this.firstInitRepo = firstInitRepo;

        if (sessionIDInfor != null) {
            currentResultReport = (WB) sessionIDInfor.getReport2Show(currentReportIndex);
        } else {
            FRContext.getLogger().error("result workbook not found!");
        }

        // The map and dimension tool both read the result workbook, so it must be resolved above
        // before either is built; init runs last because it fills the map and measures with the
        // tool.
        ceInfoMap = new CellElementInfoMap(currentResultReport.getColumnCount(), currentResultReport.getRowCount());
        dimensionTool = new ReportCaseDimensionTool(currentResultReport, firstInitRepo);

        init();
    }

    private void init() {
        // Read before the loop because saveCeInfo branches on it; a null value means no freezing,
        // and cells are only measured.
        this.frozenColumnRow = currentResultReport.getReportSettings().getWriteFrozenColumnRow();//获取冻结信息
        Iterator<WriteCellElement> ceIterator = currentResultReport.cellIterator();
        while (ceIterator.hasNext()) {
            WriteCellElement ce = ceIterator.next();
            saveCeInfo(WriteCEInfo.create(ce));//转换单元格带入到服务器
        }
        // Runs after the loop because border rendering works over the complete map, where
        // neighbouring cells' borders can affect each other.
        BorderRender.create(ceInfoMap).render();//边框表现的服务器化（原本ce带border，初始化后，放入ceInfoMap时，border会发生变化）
    }

    /**
     * 转化单元格数据并带入到服务器
     * 转化前根据冻结位置，跨单元格等条件进行拆分、重新决定单元格的block归属、设置坐标
     * 存进ceInfoMap
     *
     * @param info 单元格信息
     */
    private void saveCeInfo(WriteCellElementInfo info) {
        // Order matters: the block type must be set before split, which switches on it, and
        // translate must follow calculateDimension because it shifts the pixel coordinates that
        // step produces. Pieces split off are saved recursively first, so they enter the map
        // before the shortened original.
        if (frozenColumnRow != null) {
            setCeInfoBlockType(info);
            split(info);
            calculateDimension(info);
            translate(info);
        } else {
            calculateDimension(info);
        }
        ceInfoMap.put(info);
    }

    /**
     * 刷新数据
     * 操作：
     * 重新创建尺寸计算工具、全局信息map、转化工具
     * 根据转化后的信息计算大小和边框
     */
    public void refresh() {
        // init re-reads the frozen setting and repopulates the new map; calculateBlocks comes
        // after because it depends on that frozen setting.
        dimensionTool = new ReportCaseDimensionTool(currentResultReport, firstInitRepo);
        ceInfoMap = new CellElementInfoMap(currentResultReport.getColumnCount(), currentResultReport.getRowCount());
        init();
        calculateBlocks();
    }

    /**
     * 单元格拆分
     * 只拆分未拆分过、跨行或跨列、且不在中心块的单元格
     * <p>
     * 角区、北区、西区 具体拆分情况不同
     *
     * @param info 单元格信息
     */
    private void split(WriteCellElementInfo info) {
        if (info.isSplit()) {
            return;
        }
        // Single cells never cross a frozen line, and center cells already lie past both lines, so
        // neither needs splitting.
        if ((info.getColumnSpan() == 1 && info.getRowSpan() == 1) || info.getBlockType() == BlockType.CENTER) {
            return;
        }
        switch (info.getBlockType()) {
            case CORNER:
                splitCEInfoFromCorner(info);
                break;
            case NORTH:
                splitCEInfoFromNorth(info);
                break;
            case WEST:
                splitCEInfoFromWest(info);
                break;
            default:
                break;
        }
    }

    /**
     * 北区单元格拆分
     * <p>
     * 北区拆分情况只有一种
     * 北区是在冻结行上方的，仅在单元格底边端跨过冻结行时需要拆分
     * 这种情况中，在保存拆分出来的单元格后，将原单元格span设置为冻结行与单元格左上角行高的差值，即缩短至刚好不跨冻结行，并将原单元格值置空
     * <p>
     * TODO：简化冻结行列，两者判断改为一个
     *       调用单元格是否跨行（跨列）判断，简化
     *
     * @param info 单元格信息
     */
    private void splitCEInfoFromNorth(WriteCellElementInfo info) {
        int column = frozenColumnRow.getColumn();
        int row = frozenColumnRow.getRow();
        CellElement cellElement = info.getCE();
        // Tests whether the last covered row reaches the frozen row. Example: frozen row 3, cell
        // at row 1 with rowSpan 4 covers rows 1..4; 4 >= 3, so a clone at row 3 with span 1+4-3=2
        // is saved and the original shrinks to span 3-1=2.
        if (cellElement.getRow() + cellElement.getRowSpan() - 1 >= row) {
            // The clone goes through saveCeInfo, so it gets its own block type from its new
            // top-left row and is measured and translated independently.
            saveCeInfo(info.clone(cellElement.getColumn(), row, cellElement.getColumnSpan(), cellElement.getRow() + cellElement.getRowSpan() - row));
            info.setRowSpan(row - cellElement.getRow());
            // Cleared only after the clone was taken from this info.
            info.setValue(null);
        }
    }

    /**
     * 西区单元格拆分
     * <p>
     * 西区拆分情况只有一种
     * 西区是在冻结列左方的，仅在单元格右边端跨过冻结列时需要拆分
     * 这种情况中，在保存拆分出来的单元格后，将原单元格span设置为冻结列与单元格左上角列宽的差值，即缩短至刚好不跨冻结列，并将原单元格值置空
     * <p>
     * TODO：简化冻结行列，两者判断改为一个
     *       调用单元格是否跨行（跨列）判断，简化
     *
     * @param info 单元格信息
     */
    private void splitCEInfoFromWest(WriteCellElementInfo info) {
        int column = frozenColumnRow.getColumn();
        int row = frozenColumnRow.getRow();
        CellElement ce = info.getCE();
        // Same rule as the north case on the column axis. Example: frozen column 2, cell at column
        // 0 with columnSpan 3; last column 2 >= 2, so the clone starts at column 2 with span
        // 0+3-2=1 and the original keeps span 2.
        if (ce.getColumn() + ce.getColumnSpan() - 1 >= column) {
            saveCeInfo(info.clone(column, ce.getRow(), ce.getColumn() + ce.getColumnSpan() - column, ce.getRowSpan()));
            info.setColumnSpan(column - ce.getColumn());
            info.setValue(null);
        }
    }

    /**
     * 角区单元格拆分
     * <p>
     * 角区可能被拆分为北半部分和西半部分，对应拆分后生成的ce信息
     * 额外注意的是仅仅由右下角跨过冻结行列的单元格可由角区拆分出三部分：北、西、中心
     * 相对需要注意的是单元格左上角坐标，三部分span有所不同，需分别处理
     *
     * @param info 单元格信息
     */
    private void splitCEInfoFromCorner(WriteCellElementInfo info) {
        int frozenColumn = frozenColumnRow.getColumn();
        int frozenRow = frozenColumnRow.getRow();
        CellElement ce = info.getCE();
        // Span of the part beyond the frozen column; only meaningful in the branches where the
        // cell reaches that column.
        int columnSpan = ce.getColumn() + ce.getColumnSpan() - frozenColumn;
        int rowSpan = ce.getRow() + ce.getRowSpan() - frozenRow;
        // Crosses the frozen column only: the right part is split off into the north area.
        if (ce.getColumn() + ce.getColumnSpan() - 1 >= frozenColumn && ce.getRow() + ce.getRowSpan() - 1 < frozenRow) {
            saveCeInfo(info.clone(frozenColumn, ce.getRow(), columnSpan, ce.getRowSpan()));
            info.setColumnSpan(frozenColumn - ce.getColumn());
            info.setValue(null);
        }
        // Crosses the frozen row only: the lower part is split off into the west area.
        if (ce.getColumn() + ce.getColumnSpan() - 1 < frozenColumn && ce.getRow() + ce.getRowSpan() - 1 >= frozenRow) {
            saveCeInfo(info.clone(ce.getColumn(), frozenRow, ce.getColumnSpan(), rowSpan));
            info.setRowSpan(frozenRow - ce.getRow());
            info.setValue(null);
        }
        // Crosses both lines, giving three new pieces. Example: frozen (2,2), cell at (0,0)
        // spanning 4x4: pieces at (2,0) 2x2, (0,2) 2x2 and (2,2) 2x2, and the original shrinks to
        // 2x2.
        if (ce.getColumn() + ce.getColumnSpan() - 1 >= frozenColumn && ce.getRow() + ce.getRowSpan() - 1 >= frozenRow) {
            WriteCellElementInfo northEastCEInfo = info.clone(frozenColumn, ce.getRow(), columnSpan, frozenRow - ce.getRow());
            WriteCellElementInfo southWestCEInfo = info.clone(ce.getColumn(), frozenRow, frozenColumn - ce.getColumn(), rowSpan);
            WriteCellElementInfo centerCEInfo = info.clone(frozenColumn, frozenRow, columnSpan, rowSpan);
            // Of the three pieces only the center one keeps a value here; the other two and the
            // original are cleared.
            northEastCEInfo.setValue(null);
            southWestCEInfo.setValue(null);
            saveCeInfo(northEastCEInfo);
            saveCeInfo(southWestCEInfo);
            saveCeInfo(centerCEInfo);
            info.setRowSpan(frozenRow - ce.getRow());
            info.setColumnSpan(frozenColumn - ce.getColumn());
            info.setValue(null);
        }
    }


    /**
     * 决定单元格的归属区（block属性）
     * <p>
     * 利用单元格左上角坐标比较和冻结行列
     *
     * @param info 单元格信息
     */
    private void setCeInfoBlockType(WriteCellElementInfo info) {
        // When getBlocks reports a single block, the type is left unchanged.
        if (getBlocks().size() == 1) {
            return;
        }
        // Corner is tested first because a corner cell also satisfies the north and west tests
        // below; a cell matching none of the three keeps its current type.
        if (info.getColumn() < frozenColumnRow.getColumn() && info.getRow() < frozenColumnRow.getRow()) {
            info.setBlockType(BlockType.CORNER);
            return;
        }
        if (info.getRow() < frozenColumnRow.getRow()) {
            info.setBlockType(BlockType.NORTH);
            return;
        }
        if (info.getColumn() < frozenColumnRow.getColumn()) {
            info.setBlockType(BlockType.WEST);
        }
    }

    /**
     * 计算block数据
     * 根据冻结行列和尺寸信息表初始化各个块
     */
    protected void calculateBlocks() {
        blockMap.clear();
        int reportPixWidth = dimensionTool.getReportPixelWidth();
        int reportPixHeight = dimensionTool.getReportPixelHeight();
        int frozenX = 0, frozenY = 0; //target axis pos
        if (frozenColumnRow != null) {
            int frozenColumn = frozenColumnRow.column;
            int frozenRow = frozenColumnRow.row;
            // Pixel offset of the frozen cell's top-left corner, which is the shared edge for all
            // four blocks.
            int[] posArray = dimensionTool.getPixelPositionByColumnRow(frozenColumn, frozenRow);
            frozenX = posArray[0];
            frozenY = posArray[1];
            // Arguments are x, y, width, height. Example: an 800x600 report frozen at pixel
            // (100,40) gives WEST (0,40,100,560), NORTH (100,0,700,40), CORNER (0,0,100,40) and
            // CENTER (100,40,700,560).
            if (frozenColumn > 0) {
                blockMap.put(BlockType.WEST, new WriteResultBlockWrapper(WriteDimension.valueOf(0, frozenY, frozenX, reportPixHeight - frozenY), BlockType.WEST, this));
            }
            if (frozenRow > 0) {
                blockMap.put(BlockType.NORTH, new WriteResultBlockWrapper(WriteDimension.valueOf(frozenX, 0, reportPixWidth - frozenX, frozenY), BlockType.NORTH, this));
            }
            if (frozenColumn > 0 && frozenRow > 0) {
                blockMap.put(BlockType.CORNER, new WriteResultBlockWrapper(WriteDimension.valueOf(0, 0, frozenX, frozenY), BlockType.CORNER, this));
            }
        }
        // With no frozen setting both offsets stay 0, so CENTER covers the whole report.
        blockMap.put(BlockType.CENTER, new WriteResultBlockWrapper(WriteDimension.valueOf(frozenX, frozenY, reportPixWidth - frozenX,
                reportPixHeight - frozenY), BlockType.CENTER, this));
    }


    //获取改变过的Sheet的序号
    protected Set<Integer> getChangedSheetList(List relationList) {
        Set<Integer> sheetSet = new HashSet<>();
        // Entries that are not RelationElem are skipped; the set collapses several relations on
        // the same sheet into one index.
        for (Object obj : relationList) {
            if (obj instanceof RelationElem) {
                RelationElem elem = (RelationElem) obj;
                sheetSet.add(elem.getSheetIndex());
            }
        }
        return sheetSet;
    }

    /**
     * 计算单元格的尺寸和坐标
     *
     * @param info 单元格信息
     */
    private void calculateDimension(WriteCellElementInfo info) {
        CellInfoUtils.calculateCEDimension(info, dimensionTool);
    }

    /**
     * 进行转化
     * 没有冻结行列时，无需处理
     * 通过冻结行列获取冻结位置（距离原点有多远）
     * 找出单元格的归属区块，将值直接转化为单元格到所属block的左上角的坐标距离
     *
     * @param info 单元格信息
     */
    protected void translate(WriteCellElementInfo info) {
        if (frozenColumnRow == null) {
            return;
        }
        // Corner cells need no shift because the corner block starts at the report origin. North
        // cells lose only frozenX, west cells only frozenY, and center cells lose both.
        int[] position = dimensionTool.getPixelPositionByColumnRow(frozenColumnRow);
        int frozenX = position[0], frozenY = position[1];
        BlockType type = info.getBlockType();
        switch (type) {
            case NORTH:
                info.translate(-frozenX, 0);
                break;
            case WEST:
                info.translate(0, -frozenY);
                break;
            case CENTER:
                info.translate(-frozenX, -frozenY);
                break;
            default:
                break;
        }
    }

    /**
     * 通过获取相对单元格坐标，得到下一个选择单元格。
     * 先向上找最近的非0高度的行，找不到再向下找
     * 若该行未被删除，再向左找最近的非0宽度的列，找不到再向右找
     *
     * @param c 相对单元格坐标
     * @return 下一个单元格坐标
     */
    protected ColumnRow getNextSelectedColumnRow(ColumnRow c) {
        // Falls back to the given coordinate when the workbook has no relative mapping for it.
        ColumnRow relative = currentResultReport.getRelativeColumnRow(c);
        if (relative == null) {
            relative = c;
        }
        ColumnRow column_row = null;

        boolean rowRangeContainsValue = false;
        boolean columnRangeContainsValue = false;

        if (relative != null) {
            int columnIndex = relative.getColumn();
            int rowIndex = relative.getRow();
            // Scans upward, then downward, for the nearest row with non-zero height, keeping the
            // original column; zero-height rows count as hidden.
            for (int i = rowIndex - 1; i >= 0; i--) {
                if (!ComparatorUtils.equals(dimensionTool.getRowFUHeight(i), UNIT.ZERO)) {
                    column_row = ColumnRow.valueOf(columnIndex, i);
                    rowRangeContainsValue = true;
                    break;
                }
            }
            if (!rowRangeContainsValue) {
                for (int i = rowIndex + 1; i < dimensionTool.getRowCount(); i++) {
                    if (!ComparatorUtils.equals(dimensionTool.getRowFUHeight(i), UNIT.ZERO)) {
                        column_row = ColumnRow.valueOf(columnIndex, i);
                        break;
                    }
                }
            }
        }

        // When no cell info lies left or right of the position, the row counts as deleted and only
        // the row-based candidate is returned, which can be null.
        if (relative == null || isDeleteRow(relative)) {
            return column_row;
        }
        int columnIndex = relative.getColumn();
        int rowIndex = relative.getRow();
        // The column search overrides the row result and stays on the original row. Example:
        // relative (3,5), column 2 has width, so the result is (2,5) even if row 3 was found
        // above.
        for (int i = columnIndex - 1; i >= 0; i--) {
            if (!ComparatorUtils.equals(dimensionTool.getColumnFUWidth(i), UNIT.ZERO)) {
                column_row = ColumnRow.valueOf(i, rowIndex);
                columnRangeContainsValue = true;
                break;
            }
        }
        // If every column to the left has zero width, the first non-zero one to the right is
        // returned; if none has width either, the row-based candidate is kept.
        if (!columnRangeContainsValue) {
            for (int i = columnIndex + 1; i < dimensionTool.getColumnCount(); i++) {
                if (!ComparatorUtils.equals(dimensionTool.getColumnFUWidth(i), UNIT.ZERO)) {
                    return ColumnRow.valueOf(i, rowIndex);
                }
            }
        }
        return column_row;
    }


    /**
     * Looks for cell info from the position leftwards, then rightwards, in the current map; the
     * row counts as deleted only when both find nothing.
     */
    private boolean isDeleteRow(ColumnRow c) {
        WriteCellElementInfo relative = CellInfoUtils.getByDir(ceInfoMap, c.getColumn(), c.getRow(), WriteDirection.LEFT, false);
        if (relative == null) {
            relative = CellInfoUtils.getByDir(ceInfoMap, c.getColumn(), c.getRow(), WriteDirection.RIGHT, false);
        }
        return relative == null;
    }

}
