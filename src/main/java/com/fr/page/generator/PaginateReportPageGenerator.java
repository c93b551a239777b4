/*
 * Splits a result report's rows and columns into printed pages. calcPageCount fills two ordered
 * lists of page-start entries, one for columns and one for rows, then multiplies the two page
 * counts. Without page attributes, each axis is cut only by paper width or height and the
 * indivisible-cell lists. With attributes, paginate_according_to_repeat also reserves room for
 * repeated header and footer rows or columns, and records for each page which actual indices
 * repeat. Each pass then shifts floating elements' clipped offsets onto the page they land on and
 * appends a closing entry, which the FT getters later turn into per-page index ranges.
 */
package com.fr.page.generator;

import com.fr.base.DynamicUnitList;
import com.fr.cache.list.IntList;
import com.fr.general.Inter;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.report.ReportHelper;
import com.fr.report.cell.FloatElement;
import com.fr.report.report.ResultECReport;
import com.fr.stable.DeathCycleException;
import com.fr.stable.FT;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The two list fields are only ever appended to and never cleared, so a second calcPageCount call
 * on the same instance would add entries after the existing ones.
 */
public class PaginateReportPageGenerator extends PageGenerator {
    // 纵向打印分页, 横向的时候打印起始列列号数据, 列号从0开始
    private List pageColumnIndexList = new ArrayList();
    // 横向打印分页, 纵向的时候打印其实行行号数据, 行号从0开始
    private List pageRowIndexList = new ArrayList();

    public PaginateReportPageGenerator(ResultECReport showReport, PaperSettingProvider paperWrapper) {
        super(showReport, paperWrapper);
    }

    /**
     * Fills both page-start lists and sets pageCount. Each list opens with an entry 0 and closes
     * with the count, so one axis has size - 1 pages. For example, column entries 0, 2, 3 and row
     * entries 0, 5, 9, 12 give 2 * 3 = 6 pages.
     */
    @Override
    protected void calcPageCount(int rowCount, int columnCount, UNIT paperHeight, UNIT paperWidth) {
        // 取得单元格的不可分点
        IntList rowCannotBreak = new IntList(); // 不可分的单元格行
        IntList columnCannotBreak = new IntList();// 不可分的单元格列
        IntList rowBreak = new IntList();// 可分的单元格行
        IntList columnBreak = new IntList();// 可分的单元格列

        // collectBreaks must run before either pass, because every branch below reads the four
        // lists it fills.
        collectBreaks(rowCannotBreak, columnCannotBreak, rowBreak, columnBreak);
        
        ReportPageAttrProvider attr = this.showReport.getReportPageAttr();
        // 纵向打印对应的分页条件为纸张可打印宽度
        long paperColumnWidthFU = paperWidth.toFU();
        // 横向打印对应的分页条件为纸张可打印高度
        long paperRowHeightFU = paperHeight.toFU();

        // A missing or unused attribute means there are no repeats. The else branch relies on attr
        // being non-null, because paginate_according_to_repeat fetches it again and reads its
        // repeat ranges without a check.
        if (attr == null || attr.isUnUsed()) {
            // 数据根据纸张大小分页
            dealWithColumnBreak(columnCount, columnBreak, paperColumnWidthFU, rowCannotBreak);
            // Here the width limit cuts columns and the height limit cuts rows. The opposite
            // axis's cannot-break list decides which indices also force a cut.
            dealWithRowBreak(rowCount, rowBreak, paperRowHeightFU, columnCannotBreak);
        } else {
            /**
             * 列分页
             */
            int columns = columnCount;
            UNIT limit = paperWidth;
            // In this call, breakList receives rowCannotBreak and noBreakList receives
            // columnBreak. Inside, an index in the first list forces a cut, while an index in the
            // second list never starts a page.
            paginate_according_to_repeat(columns, limit,
                                         rowCannotBreak, columnBreak,
                                         true
            );
            /**
             * 横向分页
             */
            paginate_according_to_repeat(rowCount, paperHeight, columnCannotBreak, rowBreak, false);
        }
        // 总页数应该为页码数减1
        pageCount = (pageColumnIndexList.size() - 1) * (pageRowIndexList.size() - 1);
    }

    /**
     * 对列进行分页
     *
     * @param columnCount         列数
     * @param columnBreak         列出现分页
     * @param paperColumnWidthFU  纸张宽度
     * @param rowCannotBreak      不可分的行
     */
    private void dealWithColumnBreak(final int columnCount, final IntList columnBreak, final long paperColumnWidthFU, IntList rowCannotBreak) {
        // 页码数组初始化
        pageColumnIndexList.add(new IdxHeaderFooter(0));
        // 当前页宽度
        long currentWidth = 0;
        // 最近的分页点
        long breakWidth = 0;

        // These break points are handed to dealWithFloatElement. For columns, each stored value is
        // the new page's first column j.
        ArrayList breakList = new ArrayList();//打印区域分页数据

        for (int j = 0; j < columnCount; j++) {

            // Width is added before the checks. A column listed in columnBreak therefore still
            // counts toward the page width, even though it never starts a page.
            currentWidth += columnWidthList.get(j).toFU();

            // 1、跳过已经出现分页的行
            if (columnBreak.contain(j)) {
                continue;
            }

            // 2、处理后继出现分页的行处理和不可分的单元格处理
            if (columnBreak.contain(j + 1)//出现分页
                && j < columnCount - 1//不是最后一行
                && currentWidth + getNextCannotBreak(j, columnBreak, columnWidthList) > paperColumnWidthFU) {
                // Moves j onto a new page so that j and the unbroken run after it stay together.
                // The running width restarts at j's own width.
                pageColumnIndexList.add(new IdxHeaderFooter(j));
                breakList.add(new Integer(j));
                currentWidth = columnWidthList.get(j).toFU();
                continue;
            }

            // 3、超过纸张大小 或者当前行不可分则折断
            if (currentWidth <= paperColumnWidthFU && !rowCannotBreak.contain(j)) {
                // The column fits and is not in rowCannotBreak, so the current page keeps filling.
                continue;
            }
            long rowHeightLL = columnWidthList.get(j).toFU();
            // Throws instead of cutting again when j already starts the current page or is wider
            // than the paper by itself. Cutting before j once more could never make it fit.
            if (((IdxHeaderFooter) pageColumnIndexList.get(pageColumnIndexList.size() - 1)).getIndex() == j || rowHeightLL > paperColumnWidthFU) {// 防止死循环
                throw new DeathCycleException(Inter.getLocText("NS_exception_ps") + " " + Inter.getLocText("Column") + (j + 1));
            }
            // For example, with paper 100 FU and columns 40, 40, 40, the width reaches 40, then
            // 80, then 120 at j = 2. A page starts at 2 and the width restarts at 40. The closing
            // entry 3 then yields pages [0,2) and [2,3).
            pageColumnIndexList.add(new IdxHeaderFooter(j));
            breakList.add(new Integer(j));
            currentWidth = rowHeightLL;
        }
        //处理跨页浮动元素：与处理浮动元素左边界相关联
        dealWithFloatElement(breakList, false);

        // 添加最后一页, 代表最后一页的最后一列
        pageColumnIndexList.add(new IdxHeaderFooter(columnCount));
    }

    /**
     * 处理跨页浮动元素
     *
     * @param list  分页点
     * @param isRow 是否按行分页
     */
    private void dealWithFloatElement(ArrayList list, boolean isRow) {
        // Sorting makes the first and last entries the lowest and highest break points, and lets
        // the interval search below scan in ascending order.
        Collections.sort(list);
        // Sizes are rebuilt through ReportHelper. Distances and sizes are both compared in pixels
        // at a fixed 96 dpi.
        DynamicUnitList dynamicUnitSize = isRow ? ReportHelper.createRowHeightList(showReport) : ReportHelper.createColumnWidthList(showReport);
        Iterator floatIter = showReport.floatIterator();
        int dpi = 96;
        long floatHeight = 0;
        // With no break points, the loop never runs and no element's clipped offset is set.
        while (floatIter.hasNext() && list.size() > 0) {
            FloatElement element = (FloatElement) floatIter.next();
            // 浮动元素的上下或左右边距
            long distance = isRow ? element.getTopDistance().toPixI(dpi) : element.getLeftDistance().toPixI(dpi);
            // 浮动元素所在的行（列）
            int index = 0;
            // 浮动元素依附的分页点
            int id = 0;
            // Walks the sizes until the remaining distance is less than one default row height or
            // column width, and takes that index as where the element touches. If the distance
            // passes every size, the index is extrapolated by whole default sizes beyond the last
            // one.
            long width = 0;
            // 浮动元素到达左右（上下）边界时候对应的行（列）
            for (int i = 0, len = dynamicUnitSize.size(); i < len; i++) {
                width += dynamicUnitSize.get(i).toPixI(dpi);
                UNIT defaultUnit = isRow ? UNITConstants.DEFAULT_ROW_HEIGHT : UNITConstants.DEFAULT_COL_WIDTH;
                if (distance - width < defaultUnit.toPixD(dpi)){
                    //是否是单元格与浮动元素接触的时候
                    index = i;
                    break;
                }
                if (i == len - 1 && width < distance) {
                    //超出最后一行（列）时按默认行高（列宽）推算
                    index = i + (int) ((distance - width) / defaultUnit.toPixD(dpi));
                }
            }
            // For example, with breaks {3, 7, 12}: index 9 gives id 7, index 15 gives 12, and
            // index 2 gives -1.
            int break_begin = Integer.parseInt(list.get(0).toString());
            int break_end = Integer.parseInt(list.get(list.size() - 1).toString());
            //代表这个浮动元素依附的页
            if (index >= break_end) {
                // 刚好最后一个切割那一行
                id = break_end;
            } else if (index >= break_begin) {
                // Here index lies in [break_begin, break_end). A pair with from <= index < to is
                // therefore found before i reaches the last entry.
                for (int i = 0, len1 = list.size(); i < len1; i++) {
                    int from = Integer.parseInt(list.get(i).toString());
                    int to = Integer.parseInt(list.get(i + 1).toString());
                    if (index >= from && index < to) {
                        id = from;
                        break;
                    }
                }
            } else {
                id = -1;
            }

            // Row break points are stored one below the new page's first row, so the row case
            // passes id + 1. Column break points are the first column itself, so the column case
            // passes id.
            if (isRow) {
                element.setTopDistance_inClippedPage(FU.getInstance(element.getTopDistance().toFU() - dynamicUnitSize.getRangeValue(0, id + 1).toFU()));
            } else {
                element.setLeftDistance_inClippedPage(FU.getInstance(element.getLeftDistance().toFU() - dynamicUnitSize.getRangeValue(0, id).toFU()));
            }
        }
    }

    /**
     * 对行进行分页
     *
     * @param rowCount             行数
     * @param rowBreak             行出现分页
     * @param paperRowHeightFU     纸张高度
     * @param columnCannotBreak    不可分的列
     */
    private void dealWithRowBreak(final int rowCount, final IntList rowBreak, final long paperRowHeightFU, IntList columnCannotBreak) {
        // 页码数组初始化
        pageRowIndexList.add(new IdxHeaderFooter(0));
        // 当前页高度
        long currentHeight = 0;
        // 最近的分页点
        long breakHeight = 0;

        ArrayList breakList = new ArrayList();//打印区域分页数据

        // Same walk as the column pass, using heights. The difference is that the float break
        // point recorded is i - 1, the last row before the new page, while the page entry still
        // records i.
        for (int i = 0; i < rowCount; i++) {

            currentHeight += rowHeightList.get(i).toFU();

            // 1、跳过已经出现分页的行
            if (rowBreak.contain(i)) {
                continue;
            }

            // 2、处理后继出现分页的行处理和不可分的单元格处理
            if (rowBreak.contain(i + 1)//出现分页
                && i < rowCount - 1//不是最后一行
                && currentHeight + getNextCannotBreak(i, rowBreak, rowHeightList) > paperRowHeightFU) {
                // Row i moves to the new page together with its unbroken run. The height restarts
                // at row i alone.
                pageRowIndexList.add(new IdxHeaderFooter(i));
                breakList.add(new Integer(i - 1));
                currentHeight = rowHeightList.get(i).toFU();
                continue;
            }

            // 3、超过纸张大小 或者当前行不可分则折断
            if (currentHeight <= paperRowHeightFU && !columnCannotBreak.contain(i)) {
                continue;
            }

            long rowHeightLL = rowHeightList.get(i).toFU();
            // A row that already starts the current page, or one taller than the paper, can never
            // fit, so pagination stops with an error naming that row.
            if (((IdxHeaderFooter) pageRowIndexList.get(pageRowIndexList.size() - 1)).getIndex() == i || rowHeightLL > paperRowHeightFU) {// 防止死循环
                throw new DeathCycleException(Inter.getLocText("NS_exception_ps") + " " + Inter.getLocText("Row") + (i + 1));
            }
            pageRowIndexList.add(new IdxHeaderFooter(i));
            breakList.add(new Integer(i - 1));
            currentHeight = rowHeightLL;
        }

        //处理跨页浮动元素：与处理浮动元素上边界相关联
        dealWithFloatElement(breakList, true);
        // 添加最后一行, 代表最后一页的最后一行
        pageRowIndexList.add(new IdxHeaderFooter(rowCount));
    }

    /**
     * 计算当前行后面的连续不可分行高度
     *
     * @param begin             起始行
     * @param lineCannotBreak   不可分行
     * @param rowHeightList     行高
     * @return  高度
     */
    private long getNextCannotBreak(final int begin, final IntList lineCannotBreak, DynamicUnitList rowHeightList) {
        // Sums the sizes of begin + 1 through begin + can, the unbroken run right after begin. For
        // example, a run length of 2 after begin 3 adds the sizes of 4 and 5.
        long res = 0;

        int can = calCannotBreakLength(begin, lineCannotBreak);

        for (int i = 1; i <= can; i++) {
            res += rowHeightList.get(begin + i).toFU();
        }
        return res;
    }

    /**
     * 计算最近行之下最多有多少不可分的行
     *
     * @param begin             起始行
     * @param lineCannotBreak   不可分行
     * @return  整数
     */
    private int calCannotBreakLength(final int begin, final IntList lineCannotBreak) {
        // Index 0 returns 0 without scanning, so no run is ever counted after the first index.
        if (begin == 0) {
            return begin;
        }
        int nextPageBeginLine = begin;
        int canLen = 0;
        // Counts entries that form the chain begin + 1, begin + 2, and so on, in list order.
        // Smaller values are skipped, and counting stops at the first gap, so the list must be
        // ascending. For example, begin 3 with {1, 4, 5, 7} returns 2. An entry equal to begin
        // stops the count at 0.
        for (int i = 0; i < lineCannotBreak.size(); i++) {
            int curLine = lineCannotBreak.get(i);
            if (curLine < begin) {
                continue;
            }
            if (curLine - nextPageBeginLine == 1) {
                canLen++;
                nextPageBeginLine = curLine;
            } else {
                break;
            }
        }
        return canLen;
    }

    /**
     * 对纸张按照重复表头表尾以及不可分来进行分页
     *
     * @param serialCount     列的总数(行的总数)
     * @param limit           可打印纸张的宽度(高度)
     * @param breakList       可折断的列(行)(0开头，以当前列为分页点)
     * @param noBreakList     不可折断的列(行)
     * @param isColumn        是否是列
     */
    private void paginate_according_to_repeat(int serialCount,
                                              UNIT limit,
                                              IntList breakList,
                                              IntList noBreakList,
                                              boolean isColumn) {

        // The only caller reaches this method in its else branch, where attr is non-null and in
        // use.
        ReportPageAttrProvider attr = this.showReport.getReportPageAttr();
        List pageIndexList;
        int[] mappingArray;
        DynamicUnitList dynamicUnitSize;
        int beginRepeat;
        int endRepeat;
        int beginFooterRepeat;
        int endFooterRepeat;
        String exceptionText;
        // Picks the axis's list, mapping array and sizes. mappingArray[i] is the repeat number
        // that actual index i is tested against in the header and footer ranges.
        if (isColumn) {
            pageIndexList = pageColumnIndexList;
            mappingArray = showReport.getColumnMappingArray();
            dynamicUnitSize = columnWidthList;

            beginRepeat = attr.getRepeatHeaderColumnFrom();
            endRepeat = attr.getRepeatHeaderColumnTo();
            beginFooterRepeat = attr.getRepeatFooterColumnFrom();
            endFooterRepeat = attr.getRepeatFooterColumnTo();

            exceptionText = Inter.getLocText(new String[]{"NS_exception_ps", "Column"});
        } else {
            pageIndexList = pageRowIndexList;
            mappingArray = showReport.getRowMappingArray();
            dynamicUnitSize = rowHeightList;

            beginRepeat = attr.getRepeatHeaderRowFrom();
            endRepeat = attr.getRepeatHeaderRowTo();
            beginFooterRepeat = attr.getRepeatFooterRowFrom();
            endFooterRepeat = attr.getRepeatFooterRowTo();

            exceptionText = Inter.getLocText(new String[]{"NS_exception_ps", "Row"});
        }

        // headerRepeat and footerRepeat hold repeat numbers already placed on the page being
        // built. The IntLists stored in page entries hold actual indices instead.
        IntList headerRepeat = new IntList();
        IntList footerRepeat = new IntList();
        // 当前页宽度
        long currentLength = 0;
        // 最近的分页点
        long breakLength = 0;
        // regularLength is the paper limit in FU. currentLength_footer is the running page length,
        // including reserved footers.
        long regularLength = limit.toFU();
        IntList footerRepeatList = new IntList();
        // The first page reserves the first run of each footer repeat number. For example, with a
        // 100 FU limit and one 20 FU footer row, body sizes start adding from 20, and a cut falls
        // once the sum passes 100.
        long currentLength_footer = plusRepeatFooter(beginFooterRepeat, endFooterRepeat, serialCount, mappingArray, currentLength, dynamicUnitSize, footerRepeatList, footerRepeat);
        pageIndexList.add(new IdxHeaderFooter(0, null, footerRepeatList));
        if (currentLength_footer > regularLength) {
            throw new RuntimeException(exceptionText);
        }
        // 打印框分页数据
        ArrayList breakList__ = new ArrayList();

        // Helpers list every actual index per repeat number, so later pages can find the nearest
        // header run before a cut and the next footer run after it.
        RepeatRowHelper[] headRepeatHelper = buildRepeatHelper(beginRepeat, endRepeat, mappingArray, dynamicUnitSize);
        RepeatRowHelper[] footRepeatHeler = buildRepeatHelper(beginFooterRepeat, endFooterRepeat, mappingArray, dynamicUnitSize);

        // i is also advanced inside the page branch, past header indices found at a cut.
        for (int i = 0; i < serialCount; i++) {

            // 重复脚的列(不重复打印)
            if (isExistInRepeatFooter(footerRepeat, mappingArray, breakList, i, pageIndexList)) {
                continue;
            }
            // Indices skipped just above add nothing, because their repeat number's size is
            // already part of the reserved footer length.
            currentLength_footer += dynamicUnitSize.get(i).toFU();


            // 2、处理后继必须出现分页的列
            if (!noBreakList.contain(i)) {
                // An index in noBreakList never starts a page. Only the other indices are checked
                // for lookahead and overflow.
                boolean shouldPaginate = false;
                if (noBreakList.contain(i + 1) // 后继不可分
                    && i < serialCount - 1 //不是最后一行
                    && currentLength_footer + getNextCannotBreak(i, noBreakList, isColumn ? columnWidthList : rowHeightList) > regularLength) {                          // 加上重复表尾不能超限
                    shouldPaginate = true;
                    // The running length is reset here. Once the new page's repeats are known, it
                    // is set again from their total.
                    currentLength_footer = breakLength;
                }

                // 3、超过纸张大小, 或者处于不可打印情况, 分页
                if (!shouldPaginate && (currentLength_footer > regularLength || breakList.contain(i))) {
                    // 防止死循环
                    if (((IdxHeaderFooter) pageIndexList.get(pageIndexList.size() - 1)).getIndex() == i) {
                        // Failing to advance past the current page start would loop forever, so
                        // pagination stops with an error naming the index.
                        throw new DeathCycleException(Inter.getLocText("NS_exception_ps") + " " + Inter.getLocText("HF-The_Page_Number") + (i + 1));
                    }
                    shouldPaginate = true;
                }

                if (!shouldPaginate) {
                    continue;
                }

                // 最后一页不折断
                if (shouldOmitPaginatet(i, serialCount, footerRepeat, mappingArray, pageIndexList)) {
                    // When every remaining index maps to a footer already on this page, no new
                    // page opens and the loop ends. Those indices have been removed from that
                    // page's footer list.
                    break;
                }

                // 4、如果需要分页，则设置重复表头
                headerRepeat.clear();
                footerRepeat.clear();

                currentLength = 0;
                int last_begin = i;
                IntList headerRepeatList = new IntList();
                IntList footerRepeatList_1 = new IntList();
                // Indices at the cut that map into the header range are laid out at the page start
                // directly. Their repeat numbers go into headerRepeat, so
                // plusRepeatHeader4NextPage does not add them again.
                for (; i < serialCount; i++) {
                    // 5、判断是否需要设置重复表头
                    if (beginRepeat > mappingArray[i] || mappingArray[i] > endRepeat) {
                        break;
                    }
                    currentLength += dynamicUnitSize.get(i).toFU();
                    headerRepeat.add(mappingArray[i]);
                }
                // 此页只有表头, 没有内容
                if (i >= serialCount) {
                    // Only header indices remain. That page gets empty repeat lists and must fit
                    // by itself.
                    if (currentLength > regularLength) {
                        throw new RuntimeException(exceptionText);
                    }
                    pageIndexList.add(new IdxHeaderFooter(last_begin, headerRepeatList, footerRepeatList_1));
                    breakList__.add(new Integer(i - 1));
                    break;
                }
                // Adds, for each header repeat number not yet placed, the nearest run before
                // last_begin. The footer call then adds the first run of each footer repeat number
                // after i.
                long currentLength_1 = plusRepeatHeader4NextPage(headRepeatHelper, beginRepeat, endRepeat, last_begin, mappingArray, headerRepeat, currentLength, dynamicUnitSize, headerRepeatList);

                long currentLength_2 = plusRepeatFooter4NextPage(footRepeatHeler, beginFooterRepeat, endFooterRepeat, i, footerRepeat, currentLength_1, footerRepeatList_1);
                // The entry starts at last_begin rather than i, so header indices met at the cut
                // stay inside the body range.
                pageIndexList.add(new IdxHeaderFooter(last_begin, headerRepeatList, footerRepeatList_1));

                // i now points at the first non-header index, and its size is counted here, so the
                // outer increment moves past it. If even one such index cannot fit with its
                // repeats, the pass fails.
                currentLength_footer = currentLength_2 + dynamicUnitSize.get(i).toFU();
                if (currentLength_footer > regularLength) {
                    throw new RuntimeException(exceptionText);
                }
                breakList__.add(new Integer(i - 1));
            }
        }
        // 处理跨页浮动元素
        dealWithFloatElement(breakList__, !isColumn);
        // 添加最后一个
        pageIndexList.add(new IdxHeaderFooter(serialCount));
    }

    /**
     * Lists every actual index whose repeat number lies in [beginRepeat, endRepeat], ordered by
     * repeat number and then by index, together with its size in FU. Only both bounds being
     * negative yields an empty array.
     */
    private static RepeatRowHelper[] buildRepeatHelper(int beginRepeat, int endRepeat, int[] mappingArray, DynamicUnitList dynamicUnitSize) {
        List result = new ArrayList();
        if (beginRepeat < 0 && endRepeat < 0) {
            return new RepeatRowHelper[0];
        }
        for (int repeat = beginRepeat; repeat <= endRepeat; repeat++) { // 收集每个重复行(列)对应的实际行(列)及其长度
            for (int i = 0, len = mappingArray.length; i < len; i++) {
                if (mappingArray[i] == repeat) {
                    result.add(new RepeatRowHelper(i, repeat, dynamicUnitSize.get(i).toFU()));
                }
            }
        }
        return (RepeatRowHelper[]) result.toArray(new RepeatRowHelper[result.size()]);
    }

    /**
     * For each footer repeat number, finds the first index mapped to it and follows the
     * consecutive run of indices with the same number. It adds their sizes and records the actual
     * indices in footerRepeatList and the repeat numbers in footerRepeat, once per index. For
     * example, mapping {0, 1, 1, 2} with range 1..1 adds indices 1 and 2.
     */
    private long plusRepeatFooter(int beginFooterRepeat, int endFooterRepeat, int serialCount, int[] mappingArray, long currentLength_footer,
                                  DynamicUnitList dynamicUnitSize, IntList footerRepeatList, IntList footerRepeat) {
        if (beginFooterRepeat < 0 && endFooterRepeat < 0) {
            return currentLength_footer;  // 没有表尾
        }
        for (int repeat = beginFooterRepeat; repeat <= endFooterRepeat; repeat++) { // 计算重复表尾占的长度, 用于计算当前Page是否需要跨页
            for (int i = 0; i < serialCount; i++) {
                if (mappingArray.length > i && mappingArray[i] == repeat) {
                    currentLength_footer += dynamicUnitSize.get(i).toFU();
                    footerRepeatList.add(i);
                    footerRepeat.add(repeat);
                    if (i + 1 < mappingArray.length && mappingArray[i + 1] == repeat) {
                        continue;
                    }
                    break;
                }
            }
        }
        return currentLength_footer;
    }

    /**
     * Works like plusRepeatFooter but reads from the helpers and only looks past i. For each
     * repeat number, it takes the first matching helper after i and continues while the next
     * helper sits at the next actual index.
     */
    private long plusRepeatFooter4NextPage(RepeatRowHelper[] helpers, int beginFooterRepeat, int endFooterRepeat, int i, IntList footerRepeat, long currentLength_2, IntList footerRepeatList_1) {
        if (beginFooterRepeat < 0 && endFooterRepeat < 0) {
            return currentLength_2;
        }
        for (int repeat = beginFooterRepeat; repeat <= endFooterRepeat; repeat++) { // 计算重复表尾占的长度, 用于计算当前Page是否需要跨页, 取当前位置之后的连续重复行(列)
            for (int x = 0; x < helpers.length; x++) {
                RepeatRowHelper helper = helpers[x];
                if (helper.getRow() > i && helper.getRepeatRow() == repeat) {
                    currentLength_2 += helper.getHeight();
                    footerRepeatList_1.add(helper.getRow());
                    footerRepeat.add(repeat);
                    if (x + 1 < helpers.length && helpers[x + 1].getRow() == helper.getRow() + 1) {
                        continue;
                    }
                    break;
                }
            }
        }
        return currentLength_2;
    }

    /**
     * For each header repeat number not already in headerRepeat, scans the helpers backwards for
     * the closest index before last_begin. It extends the run while the previous helper sits at
     * the previous index, then appends the run in ascending order. For example, repeat number 0
     * mapped to indices 0, 8, 9 with last_begin 12 yields 8 and 9.
     */
    private long plusRepeatHeader4NextPage(RepeatRowHelper[] helpers, int beginRepeat, int endRepeat, int last_begin, int[] mappingArray, IntList headerRepeat, long currentLength_1, DynamicUnitList dynamicUnitSize, IntList headerRepeatList) {
        if (beginRepeat < 0 && endRepeat < 0) {
            return currentLength_1;
        }
        for (int repeat = beginRepeat; repeat <= endRepeat; repeat++) { // 计算重复表头占的长度, 用于计算当前Page是否需要跨页, 取分页点之前最近的重复行(列), 因此用逆序循环
            if (headerRepeat.contain(repeat)) {
                continue;
            }
            IntList repeatRows = new IntList();
            for (int x = 0, len = helpers.length; x < len; x++) {
                RepeatRowHelper helper = helpers[len - 1 - x];
                if (helper.getRow() < last_begin && helper.getRepeatRow() == repeat) {
                    currentLength_1 += helper.getHeight();
                    repeatRows.add(helper.getRow());
                    if (len - 1 - x - 1 >= 0 && helpers[len - 1 - x - 1].getRow() == helper.getRow() - 1) {
                        continue;
                    }
                    break;
                }
            }
            headerRepeatList.addAll(IntList.reverse(repeatRows));
        }
        return currentLength_1;
    }

    /**
     * Returns true for an index whose repeat number is a footer already reserved on the current
     * page, unless breakList forces a cut there. It also removes the index from that page's footer
     * list, which edits the entry already stored in pageIndexList.
     */
    private boolean isExistInRepeatFooter(IntList footerRepeat, int[] mappingArray, IntList breakList, int i, List pageIndexList) {
        if (mappingArray.length > i && footerRepeat.contain(mappingArray[i]) && !breakList.contain(i)) {
            IntList footerRepeatList = ((IdxHeaderFooter) pageIndexList.get(pageIndexList.size() - 1)).getFooterRepeatList();
            if (footerRepeatList != null) {
                int index = footerRepeatList.indexOf(i);
                if (index != -1) {
                    footerRepeatList.remove(index);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 如果当前是要分页但是其后面的重复表尾的列已经全部都存在的话，那么其实就最后一页，不应该再分页。
     *
     * @param serialCount      当前分页点
     * @param totalSerialCount 列(行)的总数
     * @param footerRepeat     已存在的重复表尾
     * @param mappingArray     列(行)映射
     * @param pageIndexList    分页点列表
     * @return 是否去掉当前分页点
     */
    private boolean shouldOmitPaginatet(int serialCount, int totalSerialCount, IntList footerRepeat, int[] mappingArray, List pageIndexList) {
        boolean shouldOmitAdd = true;
        // Any remaining index whose repeat number is not a reserved footer means real content is
        // left, so the cut is kept.
        for (int s = serialCount; s < totalSerialCount; s++) {
            if (mappingArray.length > s && !footerRepeat.contain(mappingArray[s])) {
                shouldOmitAdd = false;
                break;
            }
        }

        if (shouldOmitAdd && pageIndexList.size() > 0) {
            // 如果其后面的重复表尾都已经存在了，那么当前这个分页点去掉
            for (int s = serialCount; s < totalSerialCount; s++) {
                IntList footerRepeatList = ((IdxHeaderFooter) pageIndexList.get(pageIndexList.size() - 1)).getFooterRepeatList();
                if (footerRepeatList != null) {
                    int index = footerRepeatList.indexOf(s);
                    if (index != -1) {
                        footerRepeatList.remove(index);
                    }
                }
            }
            return true; // 去掉
        }
        return false;
    }

    /**
     * Per-page column ranges. This is only meaningful after calcPageCount has filled
     * pageColumnIndexList.
     */
    @Override
    protected List get_page_column_ft_LL() {
        return calc_FT_each_page(pageColumnIndexList);
    }

    /**
     * Per-page row ranges, built from pageRowIndexList in the same way.
     */
    @Override
    protected List get_page_row_ft_LL() {
        return calc_FT_each_page(pageRowIndexList);
    }

    /**
     * 返回每一个页的起始以及结束行
     * @param c_or_r 起始以及结束的页码序号
     * @return 返回每个页的页码信息
     */
    private static List calc_FT_each_page(List c_or_r) {
        // Entry i - 1 supplies the page's start and its repeat lists, while entry i supplies only
        // its start, so the closing entry's lists are never read. Each page yields its header
        // ranges, then the body range [begin, end) if non-empty, then its footer ranges.
        List pageFTList = new ArrayList();
        // 按页逐个创建
        for (int i = 1, c_orr_c = c_or_r.size(); i < c_orr_c; i++) {
            // 起始列
            int begin = ((IdxHeaderFooter) c_or_r.get(i - 1)).getIndex();
            // 结束列
            int end = ((IdxHeaderFooter) c_or_r.get(i)).getIndex();

            // 如果起始行和结束行中间有间隔, 就加一玩意
            List ftList = new ArrayList();
            pageFTList.add(ftList);
            if (((IdxHeaderFooter) c_or_r.get(i - 1)).getHeadRepeatList() != null) {
                IntList headerReaderList = ((IdxHeaderFooter) c_or_r.get(i - 1)).getHeadRepeatList();


                // Coalesces consecutive header indices into end-exclusive runs. For example, {0,
                // 1, 5} gives FT(0, 2) and FT(5, 6).
                int currr = 0, ff = -1;
                // headerReaderList 是重复的序列号，所以用这个做区间会有问题，可能把不是连续在一起的区间都在一个区间内了
                for (int len1 = headerReaderList.size(), j = 0; j < len1; j++) {
                    if (j == 0) {
                        ff = headerReaderList.get(j);
                        currr++;
                    } else {
                        if (headerReaderList.get(j) == ff + currr) {
                            currr++;
                        } else {
                            ftList.add(new FT(ff, ff + currr));
                            ff = headerReaderList.get(j);
                            currr = 1;
                            continue;
                        }
                    }
                }
                if (ff != -1 && currr > 0) {
                    ftList.add(new FT(ff, ff + currr));
                }
            }
            if (end > begin) {
                ftList.add(new FT(begin, end));
            }
            if (((IdxHeaderFooter) c_or_r.get(i - 1)).getFooterRepeatList() != null) {
                IntList footerReaderList = ((IdxHeaderFooter) c_or_r.get(i - 1)).getFooterRepeatList();

                // Footer indices are coalesced the same way and placed after the body range.
                int currr = 0, ff = -1;
                for (int len1 = footerReaderList.size(), j = 0; j < len1; j++) {
                    if (j == 0) {
                        ff = footerReaderList.get(j);
                        currr++;
                    } else {
                        if (footerReaderList.get(j) == ff + currr) {
                            currr++;
                        } else {
                            ftList.add(new FT(ff, ff + currr));
                            ff = footerReaderList.get(j);
                            currr = 1;
                            continue;
                        }
                    }
                }
                if (ff != -1 && currr > 0) {
                    ftList.add(new FT(ff, ff + currr));
                }
            }
        }
        return pageFTList;
    }

    /**
     * 存储页码信息: 当前页的起始行(列)以及重复的表头表尾
     */
    private static class IdxHeaderFooter {
        // 当前页的起始行或者起始列
        private int idx;
        // 页头表头重复
        private IntList headerRepeatList;
        // 页头表尾重复
        private IntList footerRepeatList;

        /**
         * Plain entries carry null repeat lists, which calc_FT_each_page treats as having no
         * repeats.
         */
        public IdxHeaderFooter(int idx) {
            this(idx, null, null);
        }

        /**
         * The lists are kept by reference. Footer lists are later edited in place through
         * getFooterRepeatList.
         */
        public IdxHeaderFooter(int idx, IntList headerRepeatList, IntList footerRepeatList) {
            this.idx = idx;
            this.headerRepeatList = headerRepeatList;
            this.footerRepeatList = footerRepeatList;
        }

        public int getIndex() {
            return this.idx;
        }

        public IntList getHeadRepeatList() {
            return this.headerRepeatList;
        }

        public IntList getFooterRepeatList() {
            return footerRepeatList;
        }
    }


    /**
     * Pairs an actual index (row) with the repeat number it maps to (repeatRow) and its size in
     * FU, stored as a float. It serves columns as well as rows.
     */
    private static class RepeatRowHelper {
        private int row;
        private int repeatRow;
        private float height;

        public RepeatRowHelper(int row, int repeatRow, float height) {
            this.row = row;
            this.repeatRow = repeatRow;
            this.height = height;
        }

        public int getRow() {
            return row;
        }

        public void setRow(int row) {
            this.row = row;
        }

        public int getRepeatRow() {
            return repeatRow;
        }

        public float getHeight() {
            return height;
        }

        public void setHeight(float height) {
            this.height = height;
        }
    }
}
