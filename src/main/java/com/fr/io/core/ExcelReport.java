/*
 * Base for a result report assembled from the clipped pages of a paged report for Excel output;
 * most report operations are unsupported and throw. Its inner ExcelCellIterator walks a grid of
 * pages one cell row at a time, visiting the pages left to right. It shifts each cell by the
 * widths of earlier pages and the heights of earlier page rows, copies widths and heights into the
 * shared lists and collects float elements. It also ensures each page has a bottom-right cell,
 * adding a blank one where needed, and sets page-break flags on that cell. Subclasses supply the
 * checklist size, their starting state and the next-cell search.
 */
package com.fr.io.core;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.core.ReportHF;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.script.Calculator;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Excel的报表对象的封装类
 *
 */
public abstract class ExcelReport implements ResultECReport {
	/**有限存放列宽度*/
	protected DynamicUnitList columnWidthList = null;
    /**有限存放行高度*/
	protected DynamicUnitList rowHeightList = null;
	/**
	 * Float elements gathered from the pages by ExcelCellIterator; null until an iterator's init
	 * creates it, and replaced by a new list on each init.
	 */
	private List floatList = null;
	
	public FineBook getBook() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public UnitRectangle getBounds() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void setBounds(UnitRectangle bounds) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public boolean isElementCaseReport() {
		return true;
	}

	public ResultCellElement getResultCellElement(int column, int row) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void addCellElement(ResultCellElement cellElement) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void addCellElement(ResultCellElement cellElement, boolean isUpdateList) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
    
	public boolean removeCellElement(ResultCellElement cellElement) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public ResultCellElement removeResultCellElement(int column, int row) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Default cells are DefaultPageCellElement, the same type the iterator uses for filler cells.
	 */
	protected CellElement createDefaultCellElementCase() {
		return new DefaultPageCellElement();
	}

	public Iterator iteratorOfElementCase() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public ResultBlock getResultBlock(int index) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

    public int[] getColumnMappingArray() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public int[] getRowMappingArray() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void setReportSettings(ReportSettingsProvider reportSettings) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void setHeader(int index, ReportHF header) {
        throw new UnsupportedOperationException("Not supported yet.");
	}

	public void setFooter(int index, ReportHF footer) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void readXML(XMLableReader reader) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void writeXML(XMLPrintWriter writer) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void writeCommonXML(XMLPrintWriter writer) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void setReportPageAttr(ReportPageAttrProvider pageAttr) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void setColumnWidth(int columnIndex, UNIT columnWidth) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void setRowHeight(int rowIndex, UNIT rowHeight) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void insertColumn(int columnIndex) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void insertRow(int rowIndex) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void removeColumn(int columnIndex) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void removeColumn(List columnList) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void removeRow(int rowIndex) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void removeRow(List rowList) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void setCellValue(int column, int row, Object value) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public Object getCellValue(int columnIndex, int rowIndex) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public CellElement getCellElement(int column, int row) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public Iterator getColumn(int columnIndex) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public CellElement removeCellElement(int column, int row) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void removeAllCellElements() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void merge(int column, int row, int colSpan, int rowSpan) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public Iterator intersect(int column, int row, int colSpan, int rowSpan) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public int getColumnCount() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public int getRowCount() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public Iterator getRow(int rowIndex) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void addFloatElement(FloatElement fe) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public boolean removeFloatElement(FloatElement fe) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public FloatElement removeFloatElement(String floatName) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void removeAllFloatElements() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void bringFloatElementToFront(FloatElement fe) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void sendFloatElementToBack(FloatElement fe) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void bringFloatElementForward(FloatElement fe) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void sendFloatElementBackward(FloatElement fe) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public FloatElement getFloatElement(String name) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Returns null rather than an empty iterator until an ExcelCellIterator has run init.
	 */
	public Iterator floatIterator() {
		return this.floatList == null ? null : this.floatList.iterator();
	}

	public ResultWorkBook getResultWorkBook() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void setResultWorkBook(ResultWorkBook resultWorkBook) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public ResultElementCase getDefaultResultBlock() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void recalculate(Report rpt, Map context) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public PageSetProvider generateReportPageSet(PaperSettingProvider pprovider) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
    
	/**
	 * Unlike most methods here, cloning fails with the checked CloneNotSupportedException.
	 */
	public Object clone() throws CloneNotSupportedException {
	    throw new CloneNotSupportedException("Not supported yet.");
	}
    
    /**
     * 原样返回传入的报表。
     *
     * @param report
     */
    public ResultECReport processWidgetAsImage(ResultECReport report) {
	    return report;
	}

	/**
	 * Returns the list as filled by the iterator, or null if no subclass has assigned it.
	 */
	public DynamicUnitList getRowHeightList_DEC() {
		return rowHeightList;
	}

	public DynamicUnitList getColumnWidthList_DEC() {
		return columnWidthList;
	}

	public void addRowPrivilegeControl(int row, String controlString) {
	}

	public void addColumnPrivilegeControl(int column, String controlString) {
	}

	public void removeColumnPrivilegeControl(int column, String controlString) {
	}

	public void removeRowPrivilegeControl(int row, String controlString) {
	}

	public ColumnRowPrivilegeControl getRowPrivilegeControl(int row) {
		return null;
	}

	public ColumnRowPrivilegeControl getColumnPrivilegeControl(int column) {
		return null;
	}

    /**
     * Walks the cells of a grid of clipped pages as one sheet, keeping one cell of lookahead in
     * next. Subclasses implement findNext to set next, or leave it null at the end;
     * iteratePageArray is the shared step for one array of pages.
     */
    protected abstract class ExcelCellIterator implements Iterator {
		/**
		 * Prefetched cell returned by the following next(); null once iteration is over.
		 */
		protected CellElement next;
		/**
		 * Index of the current page row. It is compared with lastPage_Y to decide page breaks, and
		 * with the value passed to initCurrentIt to decide when column widths are copied.
		 */
		protected int current_page_y;
		/**
		 * Position of the page within the current page array; reset to 0 after each cell row is
		 * finished across all pages.
		 */
		protected int current_page_x;
		/**
		 * Indexed by page position in the array; pages at or beyond its length are never marked
		 * and get no filler corner cell.
		 */
		protected boolean[] x_checklast;  //用于判断列向下一页以左上角的cell是否是最后一个判断
		
		protected int maxX, maxY;
		/**
		 * Cell row inside the current page row at which all pages are being read; reset to 0 when
		 * the page row is done.
		 */
		private int current_row;             //当前的行
		/**
		 * Iterator over current_row of page current_page_x; null means the next step must fetch it
		 * from the page.
		 */
		private Iterator current_it;         //当前迭代器
		
		/**
		 * x is the column total of the pages left of the current one; y is the row total of the
		 * page rows already finished.
		 */
		private Point current_offset;//因为在分页错位求cellElement时，列要以前面的页的列的和为基数计算行列坐标，
                                    //而行要以自身分页的id为基数
		
		protected void init(){
			// The float list and x_checklast must exist before findNext, since iteratePageArray
			// writes to both.
			floatList = new ArrayList();
			this.current_offset = new Point(0, 0);
			// The size is asked for before initial_varibles_by_constructor runs, so it cannot
			// depend on fields that method sets.
			x_checklast = new boolean[initial_x_checklast_size()];
			
			initial_varibles_by_constructor();
			
			// Prefetches the first cell. When there is none, a blank cell at (0, 0) is used so the
			// export still gets a one-cell report.
			findNext();
			if(next == null){
				//生成空Report
				next = new DefaultPageCellElement(0, 0, "");
			}
		}
		
		/**
		 * 初始化x_checklast的长度
		 * @return
		 */
		protected abstract int  initial_x_checklast_size();
		
		/**
		 * 由构造函数初始化的变量移动出来，变成该函数并由构造函数调用，这样子类就不用一定要重写构造函数了
		 */
		protected abstract void initial_varibles_by_constructor();		

		public boolean hasNext() {
			return this.next != null;
		}

		/**
		 * Hands back the prefetched cell and prefetches the following one, so hasNext only has to
		 * test for null.
		 */
		public Object next() {
			if (!hasNext())
				throw new NoSuchElementException("At last element");
			CellElement temp = this.next;
			findNext();
			return temp;
		}
		
		protected abstract void findNext();
		
		/**
		 * 初始化列宽和行高度信息。
		 * @param current_row
		 * @param pageProvider
		 */
		private void initColumnRowList(int current_row , ClippedPageProvider pageProvider){
			// The int parameter shadows the current_row field. Column widths are copied when
			// current_page_y equals the value passed in and this is the page's first cell row,
			// placed after the columns of earlier pages. Row heights are copied from the leftmost
			// page only, placed below the rows of earlier page rows.
			if (current_page_y == current_row && this.current_row==0){//可以以相同的方式取每页的列宽
				for(int c = 0 ; c < pageProvider.getColumnCount();c ++){
					columnWidthList.set(c + this.current_offset.x, pageProvider.getColumnWidth(c));
				}
			}
			if (current_page_x == 0 && this.current_row==0){//可以以相同的方式取每页的高度
				for(int c = 0 ; c < pageProvider.getRowCount();c ++){
					rowHeightList.set(c + this.current_offset.y, pageProvider.getRowHeight(c));
				}
			}
		}
		
		/**
		 * 由于算法复杂，初始化时，每页都是行拆开来遍历，所以把初始化current_it封装在一个函数里。
		 * @param current_page_y 当前在行上的页数
		 * @param pageProvider
		 */
		private void initCurrentIt(int current_page_y , ClippedPageProvider pageProvider){
			// An existing iterator is kept, so one page's cells in a row are consumed over several
			// calls before the next page is opened.
			if (this.current_it != null) {
				return ;
			}
			this.current_it = pageProvider.getRow(this.current_row);
			initColumnRowList(current_page_y , pageProvider);
			// Float elements are taken once per page, on its first cell row, so later rows do not
			// add them again.
			if (this.current_row==0) {
				Iterator f_iterator = pageProvider.floatIterator();
				while (f_iterator.hasNext()) {
					FloatElement f = (FloatElement) f_iterator.next();
					floatList.add(f);
				}
			}
		}       			
		
        /**
         * Returns true with next set to the following cell of this page array. It returns false
         * once all cells are used and offsets have moved to the next page row. Example with two
         * pages of 3 columns and 2 rows: page 0 row 0 yields columns 0 to 2, then page 1 row 0
         * yields columns 3 to 5, then row 1 of both; the next array starts at row 2.
         */
        protected boolean iteratePageArray(ReportPageProvider[] pageArray, int script_size, boolean setPageAfter2NoPaper,
                                         int lastPage_X,int lastPage_Y){
			int new_x = 0;
			// If the first page is not a clipped page, the array ends at once.
			ClippedPageProvider pageProvider = ExporterUtils.support(pageArray[new_x]);
			if(pageProvider == null){
				return false;
			}
			CellElement ce;
			// The first page's row count bounds the walk for every page in the array.
			int page_row_count = pageProvider.getRowCount();
			while(this.current_row < page_row_count){
				while (this.current_page_x < pageArray.length) {
					new_x = current_page_x;
					pageProvider = ExporterUtils.support(pageArray[new_x]); //--注意递增的这种方式，不能递增到两座标一样的元素，否则该元素永远遍历不到，因为每次递增完后的列都比递增前的要大！！
					
					initCurrentIt(script_size , pageProvider);
					
					if(this.current_it.hasNext()){
						ce = (CellElement) this.current_it.next();
						// The corner test runs on page-local coordinates, before the shift below.
						// On a page of 3 rows and 4 columns, a cell at row 1 with row span 2 and
						// column 3 with span 1 gives 3 and 4, so it counts as the corner.
						if(ce.getRow() + ce.getRowSpan() == pageProvider.getRowCount() && ce.getColumn() + ce.getColumnSpan() == pageProvider.getColumnCount()){
							//该元素在当前页的右下角
					        if(ce.getCellPageAttr() != null) {
					            // Gives the cell its own copy of the page attribute, so the break
					            // flags set next do not change a shared one.
					            try {
					                ce.setCellPageAttr( (CellPageAttr) ce.getCellPageAttr().clone());
					            }
					            catch (CloneNotSupportedException ex) {
					            	FRContext.getLogger().error(ex.getMessage(), ex);
					            }
					        }
					        else {
					            ce.setCellPageAttr(new CellPageAttr());
					        }
							dealPageAttr(setPageAfter2NoPaper,ce,lastPage_X,lastPage_Y);
							// Records that this page's corner cell was seen, so no filler is made
							// for it on the last cell row.
							if(x_checklast.length > new_x) x_checklast[new_x] = true;
						}
						ce.setRow(ce.getRow() + this.current_offset.y);//行索引要加上当前行的偏移
						ce.setColumn(ce.getColumn() + this.current_offset.x);//列索引要加上前面所有页的总列数
						next = ce;
						return true;
					}else if(this.current_row == page_row_count -1 && x_checklast.length > new_x && !x_checklast[new_x]){
						//行索引合符最后一行且该页右下角没有cellElement,需要new一个默认的CellElement，并设置分页属性
						ce = new DefaultPageCellElement();
						// Filler cell placed at the page's bottom-right position in the shifted
						// grid, carrying the page breaks a real corner cell would get.
						ce.setRow(this.current_offset.y + pageProvider.getRowCount() -1);
						ce.setColumn(this.current_offset.x + pageProvider.getColumnCount() - 1);
						ce.setCellPageAttr(new CellPageAttr());
						dealPageAttr(setPageAfter2NoPaper,ce,lastPage_X,lastPage_Y);
						x_checklast[new_x] = true;
						next = ce;
						return true;
					}
					//否则执行递增
					current_it = null;//当前的it已经没有CellElement，可以新建。需要在this.current_offset.x递增前
					// Moving to the next page: its cells are shifted right by this page's column
					// count.
					this.current_offset.x += pageProvider.getColumnCount();	
					new_x = ++current_page_x; 
				}
				// All pages are done for this cell row, so the walk returns to the leftmost page
				// for the next row.
				this.current_page_x = 0 ;
				this.current_offset.x = 0;
				this.current_row ++;
			}
			// With the array finished, the marks are cleared, the row offset moves down by the
			// rows just read, and the next array starts at cell row 0.
			for(int c = 0; c < x_checklast.length; c ++){
				x_checklast[c] = false;
			}		
			this.current_offset.y += this.current_row;//行页码从0开始,需要把this.current_row取出来。。
			this.current_row = 0;	
			return false;
		}
		
		private void dealPageAttr(boolean setPageAfter2NoPaper,CellElement ce,int lastPage_X,int lastPage_Y){
			// With setPageAfter2NoPaper set, no page breaks are written. Otherwise, with last page
			// (1, 1): page (0, 0) gets breaks after row and column, page (1, 0) after row only,
			// page (0, 1) after column only, and page (1, 1) none.
			if(setPageAfter2NoPaper) return;
			if(current_page_x != lastPage_X || current_page_y != lastPage_Y){ //不是最后一页，需要分页
				if(current_page_x == lastPage_X){
					ce.getCellPageAttr().setPageAfterRow(true);
				}else if(current_page_y == lastPage_Y){
					ce.getCellPageAttr().setPageAfterColumn(true);
				}else {
					ce.getCellPageAttr().setPageAfterRow(true);
					ce.getCellPageAttr().setPageAfterColumn(true);
				}
			}
		}
		
		public void remove() {
			throw new UnsupportedOperationException();
		}
    }
    
    /**
     * Both shrink hooks do nothing for this report.
     */
    public void shrinkToFitPaper(Calculator c){};
	public void prepare2ShrinkRealWidthOrHeight4Cell(CellElement cellElement,
			int type) {
	}
}
