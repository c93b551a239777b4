/*
 * Presents one page of a report case for web writing by choosing the real rows of the requested
 * page and serving them by page index. The constructor first runs cutPageByCellPageAttr, which
 * gathers the repeated header and footer rows and the page break rows set on cells. createRowList
 * then turns those breaks into the page's row list and total page count. Only after that are pixel
 * sizes built from that row list. getRow hands out a WriteRowIterator that walks one page row and
 * returns its cells, cutting merged cells that start above a break row.
 */
package com.fr.web.core.reportcase;

import com.fr.base.DynamicNumberList;
import com.fr.base.DynamicPixList;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.page.ReportPageAttrProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.core.engine.SheetEngine;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.AbstractECReport;
import com.fr.report.report.ECReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.web.Repository;
import com.fr.write.WebWriteByPageReportCaseProvider;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Report case that shows one page of a write report.
 */
public class WebWriteByPageReportCase extends AbstractWebReportCase
		implements WebWriteByPageReportCaseProvider {

	/**
	 * colPixList covers every report column, while rowPixList covers only the page rows, in
	 * rowList order; both are read at the repository resolution.
	 */
	private DynamicPixList colPixList;
	private DynamicPixList rowPixList;
	private int resolution;
	/** Row indexes contained in the current page */
	private IntList rowList = new IntList();

	/** Rows at which a page break occurs */
	private IntList breakRowIndexList = new IntList();
	/** Total page count */
	private int totalPage;
	/** Repeated header rows */
	private IntList headList = new IntList();
	/** Repeated footer rows */
	private IntList footList = new IntList();

	public WebWriteByPageReportCase(ElementCase reportCase,
			Repository repository, int pageIndex) {
		super(reportCase);

		// collect the row indexes of the requested page
		cutPageByCellPageAttr((ECReport) reportCase, pageIndex);

		// Row index i in rowListUnit is a page index, mapped to its real row through
		// rowList.get(i).
		int rowListCount = rowList.size();
		int colListCount = reportCase.getColumnCount();

		DynamicUnitList columListUnit = new DynamicUnitList(
				UNITConstants.DEFAULT_ROW_HEIGHT, colListCount);
		DynamicUnitList rowListUnit = new DynamicUnitList(
				UNITConstants.DEFAULT_ROW_HEIGHT, rowListCount);

		// ROW
		for (int i = 0; i < rowListCount; i++) {
			rowListUnit.set(i, reportCase.getRowHeightList_DEC().get(
					rowList.get(i)));
		}

		// COL
		for (int i = 0; i < colListCount; i++) {
			columListUnit.set(i, reportCase.getColumnWidthList_DEC().get(i));
		}

		colPixList = columListUnit.toDynamicPixList();
		rowPixList = rowListUnit.toDynamicPixList();

		// Every pixel getter converts with this resolution.
		resolution = repository.getResolution();

	}

	public IntList getRowList() {
		return rowList;
	}

	/**
	 * Sum of the pixel heights of the page rows.
	 */
	@Override
	public int getRowHeight() {
		// Example: three page rows of 20, 25 and 20 pixels give 65.
		int rowHeight = 0;
		for (int i = 0; i < rowPixList.getElementSize(); i++) {
			rowHeight = rowHeight + rowPixList.get(i, resolution);
		}
		return rowHeight;
	}

	public void setFirstSelectedFlag(Tag tag) {
	}

	/**
	 * Sum of the pixel widths of all columns.
	 */
	@Override
	public int getColWidth() {
		int rowWidth = 0;
		for (int i = 0; i < colPixList.getElementSize(); i++) {
			rowWidth = rowWidth + colPixList.get(i, resolution);
		}
		return rowWidth;
	}

	/**
	 * column is a real column index because colPixList covers all columns, while row in
	 * getRowPixHeight is a page index.
	 */
	public int getColumnPixWidth(int column) {
		return colPixList.get(column, resolution);
	}

	public int getRowPixHeight(int row) {
		return rowPixList.get(row, resolution);
	}

	@Override
	public int getRowCount() {
		return rowList.size();
	}

	@Override
	public Iterator getRow(int row) {
		return new WriteRowIterator(this, row);
	}

	/**
	 * Splits the report into pages by the page break attributes of its cells.
	 */
	private void cutPageByCellPageAttr(ECReport reportCase, int pageIndex) {
		ReportPageAttrProvider attr = reportCase.getReportPageAttr();

		// Each real row is tested against the inclusive header and footer ranges by its setting
		// row from the cell case, not by its own index, so several real rows can fall in one
		// range.
		int hrowFrom = attr.getRepeatHeaderRowFrom();
		int hrowTo = attr.getRepeatHeaderRowTo();
		int frowFrom = attr.getRepeatFooterRowFrom();
		int frowTo = attr.getRepeatFooterRowTo();

		// Throws ClassCastException if the report's cell case is not a
		// SheetEngine.RowMappedCellCase.
		SheetEngine.RowMappedCellCase cellCase = (SheetEngine.RowMappedCellCase) ((AbstractECReport)reportCase).getCellCase();

		for (int i = 0; i < reportCase.getRowCount(); i++) {
			int settingRow = cellCase.getSettingRow(i);
			if (settingRow >= hrowFrom && settingRow <= hrowTo) {
				headList.add(i);
			}

			if (settingRow >= frowFrom && settingRow <= frowTo) {
				footList.add(i);
			}
		}

		Iterator it = reportCase.cellIterator();
		while (it.hasNext()) {
			CellElement ce = (CellElement) it.next();
			CellPageAttr attrcell = ce.getCellPageAttr();
			// Only cells whose page attribute differs from the default and allows breaking
			// contribute break rows.
			if (attrcell != null
					&& !ComparatorUtils.equals(attrcell,
							CellPageAttr.DEFAULT_CELLPAGEATTR)
					&& attrcell.isCanBreakOnPaginate()) {
				int row;
				// A break after a cell lands just past its span; for example, a cell at row 4 with
				// span 2 adds 6. A break before a cell adds the cell's own row. Row 0 is never
				// added, since page 1 would then run from row 0 to row 0 and be empty.
				if (attrcell.isPageAfterRow()
						&& (row = ce.getRow() + ce.getRowSpan()) > 0) {
					breakRowIndexList.add(row);
				}

				if (attrcell.isPageBeforeRow() && (row = ce.getRow()) > 0) {
					breakRowIndexList.add(row);
				}
			}

		}

		createRowList(reportCase, breakRowIndexList, pageIndex);

	}

	/**
	 * Fills rowList with the rows of the given page plus the header and footer rows.
	 */
	private void createRowList(ECReport ec, IntList breakRowIndexList, int pageIndex) {
		// Duplicates are removed and the list sorted so that break k ends page k and starts page
		// k+1.
		breakRowIndexList.removeEqual();
		breakRowIndexList.sort();

		// a break inside the footer rows does not start a new page
		if((breakRowIndexList.size()>0) && 
				breakRowIndexList.get(breakRowIndexList.size()-1) >= ec.getRowCount()-footList.size()){
			// Only the last break is checked: with 30 rows and 3 footer rows, a last break at 27
			// or later is dropped.
			breakRowIndexList.remove(breakRowIndexList.size()-1);
		}
		if(breakRowIndexList.size()==0){
			totalPage = 1;
		}else{
			totalPage = breakRowIndexList.size()+1;
		}
		int endRow = ec.getRowCount();
		// Out-of-range page numbers fall back to page 1: with breaks {10, 20}, pages 1 to 3 are
		// valid, and 0 or 4 show page 1.
		if(pageIndex < 1 || pageIndex > (breakRowIndexList.size()+1)){
			pageIndex = 1;
		}
		// Example with breaks {10, 20} and 30 rows: page 1 is rows 0-9, page 2 is rows 10-19 and
		// page 3 is rows 20-29.
		int startRow=0;
		if(pageIndex>1 && breakRowIndexList.size()>(pageIndex-2)){
			startRow = breakRowIndexList.get(pageIndex-2);
		}
		if(pageIndex<=breakRowIndexList.size()){
			endRow = breakRowIndexList.get(pageIndex-1);
		}
		

		for (int i = startRow; i < endRow; i++) {
			rowList.add(i);
		}

		// Header and footer rows join every page, then duplicates are merged and the list sorted
		// into report order; for example, header row 0 on page 2 gives 0, 10..19.
		rowList.addAll(headList);
		rowList.addAll(footList);
		
		rowList.removeEqual();
		rowList.sort();

	}

	/**
	 * Splits the report into pages by the paper height.
	 */
	private void cutPageByPageSetting(ECReport reportCase, int pageIndex) {
		ReportPageAttrProvider reportPageAttr = reportCase.getReportPageAttr();
		reportPageAttr.getRepeatHeaderRowFrom();
		reportPageAttr.getRepeatHeaderRowTo();
		reportPageAttr.getRepeatFooterRowFrom();
		reportPageAttr.getRepeatFooterRowTo();

		DynamicPixList rowList = reportCase.getRowHeightList_DEC().toDynamicPixList();
		long pageHeight = reportCase.getReportSettings().getPaperSetting().getPaperSize().getHeight().toFU();
		int startIndex = 0;
		int endIndex = 0;
		int rowSize = reportCase.getRowHeightList_DEC().size();

		for (int i = 0; i < rowSize; i++) {
			long element = rowList.getElement(i);
			if (element < pageHeight * (pageIndex - 1)) {
				startIndex = i;
			} else if (element < pageHeight * pageIndex) {
				endIndex = i;
			} else {
				break;
			}
		}
		// totalPage is the last element divided by the paper height, plus one; for example, 2500
		// over 1000 gives 3.
		long totalHeight = rowList.getElement(rowSize - 1);
		totalPage = Integer.parseInt(String.valueOf(totalHeight / pageHeight)) + 1;

		for (int i = startIndex; i < endIndex; i++) {
			this.rowList.add(i);
		}
	}

	public int getTotalPage() {
		return totalPage;
	}

	/**
	 * Returns the page number that contains the given cell position.
	 */
	public int getCellPage(ColumnRow mergePoint) {
		// The one-based row is compared with the sorted breaks: with breaks {10, 20}, row index 9
		// is on page 1 and row index 10 is on page 2, which matches createRowList.
		int row = mergePoint.row + 1;

		for(int i=0;i<breakRowIndexList.size();i++){
			if(row<=breakRowIndexList.get(i)){
				return i + 1;
			}
		}
		return breakRowIndexList.size()+1;
	}

	/**
	 * Maps an index in this page to the real row index.
	 */
	@Override
	public int getRowByIdx(int row) {
		return rowList.get(row);
	}

	/**
	 * Maps a real row index to its index in this page.
	 */
	@Override
	public int getIdxByRow(int row) {
		return rowList.indexOf(row);
	}

	@Override
	public DynamicNumberList getColumnWidthDynamicPixList() {
		int columnCount = colPixList.getElementSize();
		DynamicNumberList columnLengthes = new DynamicNumberList(columnCount);
		if (colPixList != null) {
			for (int index = 0; index < columnCount; index++) {
				columnLengthes.set(index, colPixList.get(index, resolution));
			}

		}

		return columnLengthes;
	}

	@Override
	public DynamicNumberList getRowHeightDynamicPixList() {
		int rowCount = rowPixList.getElementSize();
		DynamicNumberList rowsLengthes = new DynamicNumberList(rowCount);
		if (rowPixList != null) {
			for (int index = 0; index < rowCount; index++) {
				rowsLengthes.set(index, rowPixList.get(index, resolution));
			}
		}

		return rowsLengthes;
	}

	/**
	 * Yields the cells anchored on one page row, left to right. When the page row is a break row,
	 * it also yields a merged cell that starts above it, clipped to begin on that row.
	 */
	private class WriteRowIterator implements Iterator {

		private int rowIndex;
		private WebWriteByPageReportCase thick;
		/**
		 * current_column is the column just examined and next_column the one findNext examines
		 * next.
		 */
		int current_column = -1;
		int next_column = 0;
		CellElement next;

		public WriteRowIterator(WebWriteByPageReportCase thick, int rowIndex) {
			this.rowIndex = rowIndex;
			this.thick = thick;
			// next is found eagerly so that hasNext can answer from next alone.
			findNext();
		}

		public boolean hasNext() {
			return (next != null);
		}

		public Object next() {
			if (!hasNext())
				throw new NoSuchElementException("At last element");
			CellElement ret = next;
			findNext();
			return ret;
		}

		public void remove() {

		}

		private void findNext() {

			int pageRow = -1;
			// Converts the page index to the real report row.
			int row = thick.rowList.get(rowIndex);
			if (row < 0) {
				next = null;
				return;
			}

			while (next_column < thick.getColumnCount()) {
				CellElement ce = ((ElementCase)thick.packee).getCellElement(
						next_column, row);
				current_column = next_column;
				next_column++;

				// The position of this row in the break list, or -1 when the row is not a break
				// row.
				int writeIndex = thick.breakRowIndexList.indexOf(row);
				// The column check skips positions covered by a merged cell anchored in an earlier
				// column; a cell anchored above this row passes only on a break row.
				if (ce != null && ce.getColumn() == current_column
						&& (ce.getRow() == row || writeIndex != -1)) {

					try {
						next = ce;
						// a merged cell spanning a page break is cut at the break row
						if (ce.getRow() != row && writeIndex != -1) {
								// ceRow is the part of the span below the break: a cell at row 8
								// spanning 5, cut at break 10, gets 8 + 5 - 10 = 3. If the break
								// minus the header and footer count is non-negative and ceRow
								// reaches it, ceRow becomes the first break minus that count.
								int head_size  = (thick.headList.size()  + thick.footList.size()); 
								pageRow = thick.breakRowIndexList.get(writeIndex);
								int anotherRow = thick.breakRowIndexList.get(0);
								int ceRow = ce.getRow() + ce.getRowSpan() - pageRow;
								int temp = pageRow - head_size;
								if(temp >= 0 && ceRow >= temp) ceRow = anotherRow - head_size;
								
								// The clone starts at the break row with the same column span and
								// ceRow rows.
								next = ce.clone(current_column, row, ce
										.getColumnSpan(), ceRow);
						}
					} catch (CloneNotSupportedException e) {
						// If cloning fails, next still holds the uncut original cell, which is
						// returned.
						FRContext.getLogger().error(e.getMessage());
					}
					return;
				}
			}
			next = null;
		}

	}

}
