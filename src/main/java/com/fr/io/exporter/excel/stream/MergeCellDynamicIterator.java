package com.fr.io.exporter.excel.stream;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 按行向下走的纵向合并格迭代器: 每次next对应sheet中新建的下一行, 返回覆盖这一行的合并格.
 * 已经结束的合并格随之丢掉, 所以只留着还没写完的.
 */
public class MergeCellDynamicIterator {

    private List<MergeCellHelper> mergeCells = new ArrayList<MergeCellHelper>();
    // 上次next对应的行, 开始时还没有行
    private int currentRow = -1;

    /**
     * 加入一个纵向合并格
     */
    public void addMergeCell(MergeCellHelper mergeCell) {
        // A cell added after its last row has already been passed is dropped by the next call to
        // next.
        mergeCells.add(mergeCell);
    }

    /**
     * @return 是否还有合并格覆盖当前行之后的行
     */
    public boolean hasNext() {
        for (MergeCellHelper mergeCell : mergeCells) {
            // This can be true while next still returns an empty list. For a cell on rows 5 to 7,
            // rows 0 to 4 return nothing.
            if (mergeCell.getLastRow() > currentRow) {
                return true;
            }
        }
        return false;
    }

    /**
     * 走到下一行
     *
     * @return 覆盖这一行的合并格
     */
    public List<MergeCellHelper> next() {
        // Rows are counted from 0 by calls to next, one per new sheet row, so calls must not be
        // skipped.
        currentRow++;
        List<MergeCellHelper> result = new ArrayList<MergeCellHelper>();
        for (Iterator<MergeCellHelper> it = mergeCells.iterator(); it.hasNext(); ) {
            MergeCellHelper mergeCell = it.next();
            // Both row bounds are inclusive. A cell on rows 2 to 4 is returned for rows 2, 3 and
            // 4, then removed at row 5.
            if (mergeCell.getLastRow() < currentRow) {
                it.remove();
            } else if (mergeCell.getFirstRow() <= currentRow) {
                result.add(mergeCell);
            }
        }
        return result;
    }
}
