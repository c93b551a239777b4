/*
 * Collects the result blocks of a poly work sheet by index and, for paged preview, merges them
 * into one grid sheet. reslist has one slot per template block; addResult fills a slot and adjusts
 * the width and height of each visible block. initPageSheetInOne gathers the row and column edges
 * of each visible element-case block, sorts them, and turns the gaps between them into row heights
 * and column widths. It then fills the grid with default cells and lets each visible block place
 * its elements at those edges. A block whose width and height are both zero counts as hidden and
 * is skipped.
 */
package com.fr.report.core.block;

import com.fr.base.DynamicUnitList;
import com.fr.report.block.Block;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.poly.AbstractResPolyReport;
import com.fr.report.poly.PolyCoreUtils;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.TemplateBlock;
import com.fr.report.report.ResultReport;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.unit.UnitRectangle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class PolyWorkSheetExecutor {
    public List reslist;
    protected PolyWorkSheet tplReport;   	//真实的模板对象,如果没有图表或其它模板块,就是本身
    protected PolyResultWorkSheet allInOneSheet = null;

    protected Map parameterMap;

    public PolyWorkSheetExecutor(PolyWorkSheet tplReport, Map someMap) {
        this.tplReport = tplReport;
        this.parameterMap = someMap;

        // init runs in the constructor, so reslist is sized before any addResult call.
        init(tplReport);
    }

    /**
     * 初始化reslist
     */
    void init(PolyWorkSheet tplRep) {
        int totalBlock = tplRep.getBlockCount();

        reslist = new java.util.ArrayList(tplRep.getBlockCount());
        // The list is filled with nulls so that set(index, ...) works for every index below the
        // block count; capacity alone would make set throw.
        for (int i = 0; i < totalBlock; i++) {
            reslist.add(null);
        }
    }

    /**
     * 通过模板块得到相应的执行器
     * @param tplBlock 模板块
     * @param bse 执行器
     * @return sheet执行器
     */
    public SheetExecutor createExecutor(TemplateBlock tplBlock, BlockSequenceExecutor bse) {
        return tplBlock.createExecutor(tplReport, parameterMap, bse);
    }

    /**
     * 将执行得到的结果放入到List中
     * @param index 下标
     * @param res 结果的图块
     */
    public void addResult(int index, ResultBlock res) {
    	//有可能是隐藏的图块
    	UnitRectangle r = res.getBounds();
        //检查高宽
        if (this.isHideBlock(r)) {
            //如果是隐藏的，直接加进去就行，不用考虑高宽
            reslist.set(index, res);
            return;
        } else {
            //根据冻结状态调整宽高
            if (PolyCoreUtils.isFreezeWidth(res)) {
                // A frozen width is reduced by DELTA; otherwise the block's effective width
                // replaces it. Height is handled the same way below.
                r.width = r.width.subtract(UNITConstants.DELTA);
            } else {
                r.width = res.getEffectiveWidth();
            }
            if (PolyCoreUtils.isFreezeHeight(res)) {
                r.height = r.height.subtract(UNITConstants.DELTA);
            } else {
                r.height = res.getEffectiveHeight();
            }
        }

        reslist.set(index, res);
    }

    /**
     * 获得一个执行结果
     *
     * @return 执行结果
     */
    public abstract ResultReport result();

    public abstract Actor getExeType();

    protected abstract PolyResultWorkSheet initResultWorksheet();

    protected abstract ResultCellElement createDefaultCellElement(int clen, int rlen);

    /**
     * 分页预览全结合状态下的解析图块
     */
    protected void initPageSheetInOne(AbstractResPolyReport repo) {
        ArrayList rowList = new ArrayList();
        ArrayList colList = new ArrayList();
        //解析所有的元素,获取排列的左边大小
        analyElementColumnRow(rowList, colList, repo);
        //初始化SheetInOne,复制密度,标题等属性
        allInOneSheet = initResultWorksheet();
        allInOneSheet.copyReportAttr(repo);

        // Needs allInOneSheet to exist already. n sorted edges give n - 1 rows or columns; for
        // example, edges 0, 20, 50 give heights 20 and 30, and the fill below then covers that
        // same count.
        setNewColRowSize(rowList, colList);

        //填补未填的空白cell
        fillBlankCell(rowList.size() - 1, colList.size() - 1);

        for (int i = 0, len = repo.getBlockCount(); i < len; i++) {
            ResultBlock block = (ResultBlock) repo.getBlock(i);
            if (!this.isHideBlock(block.getBounds())){
	            block.addElemToSheet(rowList, colList, allInOneSheet);
            }
        }
    }

    /**
     * 填补为空的单元格
     *
     */
    private void fillBlankCell(int rLen, int cLen) {
        for (int r = 0; r < rLen; r++) {
            for (int c = 0; c < cLen; c++) {
                // Column index first, then row, matching the (clen, rlen) order of
                // createDefaultCellElement.
                ResultCellElement cell = createDefaultCellElement(c, r);

                allInOneSheet.addCellElement(cell);
            }
        }
        allInOneSheet.setRowMappingArray(new int[0]);
        allInOneSheet.setColumnMappingArray(new int[0]);
    }

    /**
     * 根据填补后的确定表单的行高和列宽
     *
     * @param rowList 行集合
     * @param colList 列集合
     */
    private void setNewColRowSize(ArrayList rowList, ArrayList colList) {
		// If the first edge is not zero, a zero edge is put in front so the grid starts at the
		// sheet origin; for example, 10, 30 becomes 0, 10, 30, which gives heights 10 and 20. An
		// empty list stays empty and gives no rows.
		if(!rowList.isEmpty()&&!((UNIT)rowList.get(0)).equal_zero()){
			rowList.add(0, UNIT.ZERO);			
		}
		if(!colList.isEmpty()&&!((UNIT)colList.get(0)).equal_zero()){
			colList.add(0,UNIT.ZERO);
		}
        //设置行高和列宽
        for (int i = 0; i < rowList.size() - 1; i++) {
            // Height i is edge i + 1 minus edge i.
            FU sbz = ((UNIT) rowList.get(i + 1)).subtract((UNIT) rowList.get(i));
            allInOneSheet.setRowHeight(i, sbz);
        }
        for (int i = 0; i < colList.size() - 1; i++) {
            FU csl = ((UNIT) colList.get(i + 1)).subtract((UNIT) colList.get(i));
            allInOneSheet.setColumnWidth(i, csl);
        }
    }

    /**
     * 解析元素的列和行
     *
     * @param selectList 行
     * @param modeList   列
     * @param repo       报表
     */
    private void analyElementColumnRow(ArrayList selectList, ArrayList modeList,
                                       AbstractResPolyReport repo) {
        // Sets merge edges that several blocks share, as far as UNIT equality allows, before the
        // edges are sorted.
        HashSet cSet = new HashSet();
        HashSet rSet = new HashSet();
        Iterator iter = repo.iteratorOfElementCase();
        while (iter.hasNext()) {
            Block block = (Block) iter.next();
            UnitRectangle r = block.getBounds();
            //过滤掉隐藏的图块
            if (this.isHideBlock(r)) {
                continue;
            }            
            UNIT y = r.getY();
            int row = ((ElementCase) block).getRowCount();
            // Adds the block's top edge plus the offset of each row from it, taken from
            // getRangeValueFromZero, giving at most rowCount + 1 edges per block.
            analyColumnRow(y, rSet, ((ElementCase) block).getRowHeightList_DEC(), row);

            UNIT x = r.getX();
            int col = ((ElementCase) block).getColumnCount();
            analyColumnRow(x, cSet, ((ElementCase) block).getColumnWidthList_DEC(), col);
        }
        // selectList receives rows and modeList receives columns; the caller passes rowList and
        // colList in that order.
        modeList.addAll(cSet);
        selectList.addAll(rSet);
        sort(selectList, modeList);
    }

    /**
     * 
     * 对排序的数组进行升序排列
     * 
     * @param selectList 行集合
     * @param modeList 列集合
     */
    private void sort(ArrayList selectList, ArrayList modeList) {

		// 设置行列的排序规则
		class UnitComparator implements Comparator<UNIT> {

			/**
			 * Orders by the sign of o1 - o2, so both lists end up in ascending order.
			 */
			public int compare(UNIT o1, UNIT o2) {
				if (o1.subtract(o2).equal_zero()) {
					return 0;
				} else if (o1.subtract(o2).more_than_zero()) {
					return 1;
				} else {
					return -1;
				}

			}

		}
		UnitComparator unitComparator = new UnitComparator();
        Collections.sort(selectList, unitComparator);
        Collections.sort(modeList, unitComparator);
    }

    private void analyColumnRow(UNIT first, Set rSet, DynamicUnitList group, int size) {
        rSet.add(first);
        for (int i = 0; i < size; i++) {
            UNIT unit = (UNIT) group.getRangeValueFromZero(i + 1);
            unit = unit.add(first);
            rSet.add(unit);
        }
    }

    private boolean isHideBlock(UnitRectangle bounds) {
        // Both sides must be zero; a block with zero width but non-zero height still counts as
        // visible.
        return bounds.width.equal_zero() && bounds.height.equal_zero();
    }
}
