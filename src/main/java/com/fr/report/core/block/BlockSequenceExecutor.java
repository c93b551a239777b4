package com.fr.report.core.block;

import com.fr.parser.BlockIntervalLiteral;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.core.sheet.SequenceExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.TemplateBlock;
import com.fr.report.report.ResultReport;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 按顺序执行聚合报表的各个块, 块中公式引用别的块时别的块先执行. 结果块合成一张结果表.
 */
public class BlockSequenceExecutor extends SequenceExecutor {

    private PolyWorkSheet sheet;
    private BlockSheetExecutor sheetExecutor;
    private Actor actor;

    /**
     * Blocks are registered by name in sheet order. Their executors are created only in execute,
     * once the actor is known.
     */
    public BlockSequenceExecutor(PolyWorkSheet sheet, Map parameters) {
        this.sheet = sheet;
        this.parameterMap = parameters;
        int size = sheet.getBlockCount();
        createLists(size);
        for (int i = 0; i < size; i++) {
            TemplateBlock block = (TemplateBlock) sheet.getBlock(i);
            addItem(block.getBlockName(), block, null, size);
        }
    }

    /**
     * 执行所有块
     */
    public ResultReport execute(Actor actor) {
        this.actor = actor;
        this.sheetExecutor = new BlockSheetExecutor(sheet, parameterMap, actor);
        for (int i = 0; i < executor_list.size(); i++) {
            // Slot i gets the executor for the block registered at index i in the constructor.
            executor_list.set(i, sheetExecutor.createExecutor((TemplateBlock) nameListMap.getByIndex(i), this));
        }
        while (next()) {
            execute(getExecutor());
        }
        return sheetExecutor.result();
    }

    /**
     * 图表等用到的块先执行
     */
    public void checkTargetExecuteSequence(List literals, SheetExecutor executor) {
        for (int i = 0; i < literals.size(); i++) {
            int index = getTargetIndexByTargetName(getLiteralName(literals, i));
            // The calling block's own executor is skipped, and names that match no block (negative
            // index) are ignored.
            if (index >= 0 && getExecutor(index) != executor) {
                executeTarget(index);
            }
        }
    }

    protected long execute4Expand(SheetExecutor executor) {
        return executor.execute4Expand(actor);
    }

    protected void addExecutor4Result(SheetExecutor executor, long start_time) {
        sheetExecutor.addResult(current_index, executor.execute4Poly(actor, start_time));
    }

    public TemplateElementCase getTemplateByIndex(int index) {
        Object block = nameListMap.getByIndex(index);
        return block instanceof TemplateElementCase ? (TemplateElementCase) block : null;
    }

    public ResultElementCase getResultByIndex(int index) {
        // Returns null before execute has created the sheet executor, or when the slot holds no
        // ResultElementCase.
        Object result = sheetExecutor == null ? null : sheetExecutor.reslist.get(index);
        return result instanceof ResultElementCase ? (ResultElementCase) result : null;
    }

    protected String getLiteralName(List literalList, int index) {
        Object literal = literalList.get(index);
        // Interval literals are matched by their block name; any other literal is matched by its
        // string form.
        return literal instanceof BlockIntervalLiteral ? ((BlockIntervalLiteral) literal).getBlockName() : String.valueOf(literal);
    }

    /**
     * 把结果块按位置合进一张结果表
     */
    private static class BlockSheetExecutor extends PolyWorkSheetExecutor {

        private Actor actor;

        BlockSheetExecutor(PolyWorkSheet tplReport, Map parameters, Actor actor) {
            super(tplReport, parameters);
            this.actor = actor;
        }

        /**
         * Builds one grid from the union of all block edges. Every row and column boundary of
         * every block becomes a grid line, so each block's cells fall on whole grid cells.
         */
        public ResultReport result() {
            List blocks = new ArrayList();
            Set rows = new HashSet();
            Set columns = new HashSet();
            for (int i = 0; i < reslist.size(); i++) {
                ResultBlock block = (ResultBlock) reslist.get(i);
                // Null blocks and blocks with both width and height zero are left out; a block
                // with only one zero side is still placed.
                if (block == null || (block.getBounds().width.equal_zero() && block.getBounds().height.equal_zero())) {
                    continue;
                }
                blocks.add(block);
                collect(block.getBounds().getY(), block instanceof ElementCase ? ((ElementCase) block).getRowHeightList_DEC() : null,
                        block instanceof ElementCase ? ((ElementCase) block).getRowCount() : 0, block.getBounds().height, rows);
                collect(block.getBounds().getX(), block instanceof ElementCase ? ((ElementCase) block).getColumnWidthList_DEC() : null,
                        block instanceof ElementCase ? ((ElementCase) block).getColumnCount() : 0, block.getBounds().width, columns);
            }
            List rowList = sorted(rows);
            List columnList = sorted(columns);
            // Row heights and column widths are differences of consecutive boundaries; e.g.
            // boundaries 0, 20, 50 give heights 20 and 30.
            allInOneSheet = initResultWorksheet();
            for (int i = 0; i < rowList.size() - 1; i++) {
                allInOneSheet.setRowHeight(i, ((UNIT) rowList.get(i + 1)).subtract((UNIT) rowList.get(i)));
            }
            for (int i = 0; i < columnList.size() - 1; i++) {
                allInOneSheet.setColumnWidth(i, ((UNIT) columnList.get(i + 1)).subtract((UNIT) columnList.get(i)));
            }
            // Every grid cell first gets an empty default cell; the blocks then add their cells
            // using the same boundary lists.
            for (int r = 0; r < rowList.size() - 1; r++) {
                for (int c = 0; c < columnList.size() - 1; c++) {
                    allInOneSheet.addCellElement(createDefaultCellElement(c, r));
                }
            }
            for (int i = 0; i < blocks.size(); i++) {
                ((ResultBlock) blocks.get(i)).addElemToSheet((ArrayList) rowList, (ArrayList) columnList, allInOneSheet);
            }
            return allInOneSheet;
        }

        /**
         * Zero is always added, so the first grid line is the sheet origin. The block's start,
         * each offset inside it, and its end are also added.
         */
        private static void collect(UNIT start, com.fr.base.DynamicUnitList sizes, int count, UNIT total, Set set) {
            set.add(UNIT.ZERO);
            set.add(start);
            for (int i = 0; sizes != null && i < count; i++) {
                set.add(start.add(sizes.getRangeValueFromZero(i + 1)));
            }
            set.add(start.add(total));
        }

        /**
         * Sorts by toFU and merges entries with equal toFU, since distinct UNIT objects with the
         * same value may both survive the HashSet.
         */
        private static List sorted(Set set) {
            List list = new ArrayList(set);
            Collections.sort(list, new Comparator() {
                public int compare(Object o1, Object o2) {
                    // The comparator returns a sign instead of casting the long difference, which
                    // could overflow int.
                    long d = ((UNIT) o1).toFU() - ((UNIT) o2).toFU();
                    return d == 0 ? 0 : (d > 0 ? 1 : -1);
                }
            });
            // 去掉相等的
            for (int i = list.size() - 1; i > 0; i--) {
                // Walks backwards, so removing an entry does not shift the ones still to be
                // checked.
                if (((UNIT) list.get(i)).toFU() == ((UNIT) list.get(i - 1)).toFU()) {
                    list.remove(i);
                }
            }
            return list;
        }

        public Actor getExeType() {
            return actor;
        }

        protected PolyResultWorkSheet initResultWorksheet() {
            return new PolyResultWorkSheet();
        }

        protected ResultCellElement createDefaultCellElement(int clen, int rlen) {
            return new DefaultPageCellElement(clen, rlen, null);
        }
    }
}
