/*
 * Turns an evaluated report into printed pages. The constructor caches the report and its scaled
 * column widths and row heights. collectBreaks reads each cell's page attributes into lists of
 * forced break positions and of rows and columns that must not start a page.
 * dealWithPageInforByPaperSize measures the grid, counting float elements too, and hands the size
 * to the subclass's calcPageCount. generatePages then makes one ReportPage for each pair of column
 * and row segment groups returned by the subclass, ordered by the report's page-order setting.
 */
package com.fr.page.generator;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.general.Inter;
import com.fr.page.ClippedECPage;
import com.fr.page.PG;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPage;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.report.ResultECReport;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.NormalPageBreakWorkSheet;
import com.fr.stable.FT;
import com.fr.stable.unit.UNIT;

import java.awt.Point;
import java.util.Iterator;
import java.util.List;

public abstract class PageGenerator extends PG {
	protected ResultECReport showReport; // 求值之后的报表
	protected DynamicUnitList columnWidthList; // 缩放过的列宽列表 (key为列, value为宽度
												// UNIT)
	protected DynamicUnitList rowHeightList; // 缩放过的行高列表

	public PageGenerator(ResultECReport showReport, PaperSettingProvider paperSetting) {
		super(showReport, paperSetting);

		this.showReport = showReport;
		columnWidthList = ReportHelper.getColumnWidthList(showReport);
		rowHeightList = ReportHelper.getRowHeightList(showReport);
	}

	/**
	 * 收集分页信息到IntList中.
	 * 
	 * @param colIntList
	 *            用于列方向分页的IntList
	 * @param rowIntList
	 *            用于行方向分页的IntList
	 * @param not2RowList
	 *            不能分页的行
	 * @param not2ColList
	 *            不能分页的列
	 */
	protected void collectBreaks(IntList colIntList, IntList rowIntList, IntList not2RowList, IntList not2ColList) {
		// For this worksheet type no cell-level breaks are collected and all four lists are left
		// unchanged.
		if (showReport instanceof NormalPageBreakWorkSheet) {
			return;
		}

		Iterator it = showReport.cellIterator();

		while (it.hasNext()) {
			CellElement ce = (CellElement) it.next();
			CellPageAttr cpa = ce.getCellPageAttr();

			// A missing or default attribute asks for no break, so the cell adds nothing.
			if (cpa == null || cpa.equals(CellPageAttr.DEFAULT_CELLPAGEATTR)) {
				continue;
			}

			if (!cpa.isCanBreakOnPaginate()) {
				// Only the rows inside a span are recorded, from row+1 to row+rowSpan-1. For
				// example, row 3 with span 3 adds 4 and 5, so a page may start at row 3 or 6 but
				// not in between. A span of 1 adds nothing.
				for (int row = ce.getRow() + 1, to = ce.getRow() + ce.getRowSpan(); row < to; row++) {
					not2RowList.add(row);
				}

				for (int col = ce.getColumn() + 1, to = ce.getColumn() + ce.getColumnSpan(); col < to; col++) {
					not2ColList.add(col);
				}

				continue;
			}

			int temp = 0;

			// A break after a cell falls at the first index past its span, and a break before it
			// falls at its own index. A position of 0 is skipped because it is already the start
			// of the grid.
			if (cpa.isPageAfterColumn() && (temp = ce.getColumn() + ce.getColumnSpan()) > 0) {
				colIntList.add(temp);
			}

			if (cpa.isPageBeforeColumn() && (temp = ce.getColumn()) > 0) {
				colIntList.add(temp);
			}

			if (cpa.isPageAfterRow() && (temp = ce.getRow() + ce.getRowSpan()) > 0) {
				rowIntList.add(temp);
			}

			if (cpa.isPageBeforeRow() && (temp = ce.getRow()) > 0) {
				rowIntList.add(temp);
			}
		}
	}

	/**
	 * 根据纸张大小对页面信息进行处理
	 */
	@Override
	protected void dealWithPageInforByPaperSize(UNIT pageWidth, UNIT pageHeight) {
		int colSize = 0;
		int rowSize = 0;
		// Float elements can reach past the cell grid. Their last covered column and row are
		// indexes, so adding 1 gives a count; a float ending in column 7 makes colSize at least 8.
		for (Iterator fi = showReport.floatIterator(); fi.hasNext();) {
			FloatElement fe = (FloatElement) fi.next();
			Object[] objs = ReportHelper.calculateLastColumnAndRowOfFloatElement(showReport, fe);
			colSize = Math.max(colSize, ((Point) objs[0]).x + 1);
			rowSize = Math.max(rowSize, ((Point) objs[0]).y + 1);
		}
		colSize = Math.max(colSize, showReport.getColumnCount());
		rowSize = Math.max(rowSize, showReport.getRowCount());
		// Row count is passed before column count, matching the abstract signature.
		calcPageCount(rowSize, colSize, pageWidth, pageHeight);
	}

	/**
	 * 求报表的行和列并形成List
	 * 
	 * @param rowSize
	 *            行数
	 * @param colSize
	 *            列数
	 * @param pageWidth
	 *            一页宽
	 * @param pageHeight
	 *            一页高
	 */
	protected abstract void calcPageCount(int rowSize, int colSize, UNIT pageWidth, UNIT pageHeight);

	/**
	 * 生成页面
	 */
	@Override
	protected void generatePages() {
		int index = 0;
		List colsLL = get_page_column_ft_LL();
		List rowsLL = get_page_row_ft_LL();

		// With order 0 the outer loop walks the column groups, so each vertical strip is paged top
		// to bottom before moving right. Otherwise each horizontal band is paged left to right.
		// Two column groups and three row groups give six pages either way.
		switch (reportSettings.getPageOrder()) {
		case 0: {
			for (int rows = 0; rows < colsLL.size(); rows++) {
				for (int cols = 0; cols < rowsLL.size(); cols++) {
					// The column-group index is passed as x and the row-group index as y.
					dealWithReportPage((List) rowsLL.get(cols), (List) colsLL.get(rows), index, rows, cols);
					index++;
				}
			}
			break;
		}
		default: {
			for (int cols = 0; cols < rowsLL.size(); cols++) {
				for (int rows = 0; rows < colsLL.size(); rows++) {
					dealWithReportPage((List) rowsLL.get(cols), (List) colsLL.get(rows), index, rows, cols);
					index++;
				}
			}
		}
		}
		FRContext.getLogger().info(Inter.getLocText("INFO-Page_is_Generated"));
	}

	/**
	 * 报表中实际要分页的横向上的网格大小的组。
	 * 
	 * @return[List[ForwardTraversalList]] 每一页在横向上的网格大小，如:[[0,1],[2,3]]
	 *           为横向被分成两页，第一页从0-1，第二页：2-3。
	 */
	protected abstract List get_page_column_ft_LL();

	/**
	 * 报表中实际要分页的纵向上的网格大小的组。
	 * 
	 * @return[List[ForwardTraversalList]] 每一页在纵向上的网格大小。如：[[0,1],[2,3]]
	 *           为纵向被分成两页，第一页从0-1，第二页：2-3。
	 */
	protected abstract List get_page_row_ft_LL();

	/**
	 * 处理分页报表.
	 * 
	 * @param rowFtList
	 *            行方向的网格大小。
	 * @param colFtList
	 *            列方向的网格大小。
	 * @param index
	 *            页的索引
	 * @param x
	 *            x坐标。
	 * @param y
	 *            y坐标。
	 */
	private void dealWithReportPage(List rowFtList, List colFtList, int index, int x, int y) {
		try {
			ReportSettings rsClone;
			// Each page gets its own clone, so setting the paper on it leaves the shared
			// reportSettings unchanged.
			rsClone = (ReportSettings) reportSettings.clone();
			rsClone.setPaperSetting(paperSetting);
			ReportPage rp = new ReportPage(showReport, 1, x, y, rsClone);
			rp.addClippedPage(new ClippedECPage(showReport, showReport, 1, paperSetting,
					(FT[]) rowFtList.toArray(new FT[rowFtList.size()]), (FT[]) colFtList.toArray(new FT[colFtList
							.size()]), x, y));
			addReportPage2List(rp, index);
		} catch (CloneNotSupportedException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}
}
