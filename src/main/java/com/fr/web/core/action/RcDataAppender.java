/*
 * Handles write-mode web requests that append, delete or undelete rows in a fill-in report, and
 * answers each one with a single JSON object. The public entry points read cell coordinates from
 * request parameters and find the write report by "reportIndex". They call the report's append or
 * delete operation, then recalculate the report to list the sheets that depend on the change. For
 * an asynchronous single-row append, the new rows are rendered to HTML and the merged cells they
 * start are reported. When paging is on and the client is not on the last page, the reply asks for
 * a reload instead.
 */
package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.Cell;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.highlight.AbstractStyleHighlightAction;
import com.fr.report.cell.cellattr.highlight.DefaultHighlight;
import com.fr.report.cell.cellattr.highlight.Highlight;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.cellcase.CellCase;
import com.fr.report.core.engine.BoxCellElement;
import com.fr.report.core.engine.SheetEngine;
import com.fr.report.core.reserve.RelationElem;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.ECReport;
import com.fr.report.report.ResultReport;
import com.fr.report.report.WriteECReport;
import com.fr.report.web.WebWrite;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.UNIT;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.utils.WebUtils;
import com.fr.write.AppendRowData;
import com.fr.write.WriteException;
import com.fr.write.web.chwriter.WriteCellWriter;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class RcDataAppender {

	/**
	 * Full append anchored at the cell given by "ccolumn"/"crow"; only this path can render the
	 * appended rows into the reply.
	 */
	public static void appendRow(ReportSessionIDInfor sessionIDInfor,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		handleAppend(sessionIDInfor, req, res, false);
	}

	/**
	 * Simple append anchored at "ccols"/"crows"; the reply carries only "fec" and
	 * "refreshSheetList", or "exception", and never row HTML.
	 */
	public static void simpleAppendRow(ReportSessionIDInfor sessionIDInfor,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		handleAppend(sessionIDInfor, req, res, true);
	}

	/**
	 * Any exception thrown while appending, recalculating or rendering is put under "exception"
	 * rather than propagated, so the client still receives a JSON body. If "reportIndex" does not
	 * name a write report, an empty object is written. A missing or non-numeric coordinate or
	 * "count" parameter throws NumberFormatException before the try block and propagates.
	 */
	public static void handleAppend(ReportSessionIDInfor sessionIDInfor,
			HttpServletRequest req, HttpServletResponse res, boolean isSimple)
			throws Exception {
		int col = 0;
		int row = 0;
		int cols = 0;
		int rows = 0;
		
		// Widgets are shown unless a WebWrite setting, found on the workbook or in the global
		// configuration, turns them off.
		boolean showWidgets = showWidgetsEnabled(sessionIDInfor.getContextBook().getReportWebAttr());
		// Each mode parses only its own pair of coordinates; the other pair stays 0 and is not
		// used.
		if (isSimple) {
			cols = Integer.parseInt(WebUtils.getHTTPRequestParameter(req,"ccols"));
			rows = Integer.parseInt(WebUtils.getHTTPRequestParameter(req,"crows"));
		} else {
			col = Integer.parseInt(WebUtils.getHTTPRequestParameter(req,"ccolumn"));
            row = Integer.parseInt(WebUtils.getHTTPRequestParameter(req,"crow"));
		}
		// Boolean.valueOf yields false for null or any text other than "true" (in any case), so an
		// absent "beforePoint" inserts below the anchor.
		boolean isAbove = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "beforePoint"))
				.booleanValue();
		int count = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "count"));
		WriteECReport writeECReport = getWriteReport(sessionIDInfor, req);
		// Paging counts as on only when "__cutpage__" is exactly "v".
		boolean cutPage = ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "__cutpage__"), "v");
		JSONObject jo = new JSONObject();
		if (writeECReport != null) {
			try {
				AppendRowData data = isSimple ? writeECReport.simpleAppendData(
						ColumnRow.valueOf(cols, rows), isAbove, count, false,
						false) : writeECReport.appendData(
						ColumnRow.valueOf(col, row), isAbove, count, false);
				// When the report gives no cell to focus, "fec" is sent as an empty object.
				ColumnRow fillCell = data.getFeCell();
				JSONObject codeJO = new JSONObject();
				if(fillCell != null){
					codeJO.put("col", fillCell.column);
					codeJO.put("row", fillCell.row);
				}
				jo.put("fec", codeJO);
				// Recalculation runs after the append, so the sheet list reflects the inserted
				// rows.
				putRefreshSheets(writeECReport, sessionIDInfor, jo);
				
				if(!isSimple){
                    // Stays null unless writeAppendedRow finds a box case; toMergeCellsJson turns
                    // null into an empty array.
                    List mergedCells = null;
                    int appendRowCount = data.getInsertRowCount();
                    ColumnRow appendCell = data.getAppendCell();

		            // Rows are rendered inline only when "async_insert" is "true" and exactly one
		            // insertion was requested; in every other case the reply holds no "insertRow".
		            if(!isSyncInsert(sessionIDInfor) && count == 1) {
	            		writeAppendedRow(sessionIDInfor, req, writeECReport, jo, fillCell, mergedCells, appendRowCount, appendCell,  cutPage, showWidgets);
	            }
                }
			
			} catch (Exception exc) {
				jo.put("exception", exc.getMessage());
			}
		}
		writeJson(res, jo);
	}

    /**
     * Returns true when no WebWrite is configured anywhere, so widgets are on by default.
     */
    private static boolean showWidgetsEnabled(ReportWebAttr reportWebAttr) throws Exception {
        WebWrite webWrite = findWebWrite(reportWebAttr);

        return webWrite == null || webWrite.isShowWidgets();
    }

    /**
     * Falls back to the global ReportWebAttr from ConfigManager both when the workbook has no web
     * attribute and when its attribute has no WebWrite. The result can still be null if the global
     * attribute lacks one too.
     */
    private static WebWrite findWebWrite(ReportWebAttr reportWebAttr) {
        if (reportWebAttr == null) {
            reportWebAttr = (ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
        }

        if (reportWebAttr == null) {
            return null;
        }

        if (reportWebAttr.getWebWrite() == null) {
            reportWebAttr = (ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
        }

        if (reportWebAttr == null) {
            return null;
        }

        return  reportWebAttr.getWebWrite();
    }

    /**
     * Builds a paged view of the report to count its pages; returns -1 without paging.
     * writeAppendedRow only calls it with cutPage true.
     */
    private static int getTotalPage2(WriteECReport writeECReport,
			ReportSessionIDInfor sessionIDInfor, HttpServletRequest req,
			boolean cutPage) {
		if (cutPage) {
			WebWriteByPageReportCase webBookCase = new WebWriteByPageReportCase(
					writeECReport, new ReportRepositoryDeal(req, sessionIDInfor,
							96), 1);
			return webBookCase.getTotalPage();
		}
		return -1;
	}

	/**
	 * Only the String "true" under "async_insert" counts as asynchronous; a Boolean true value or
	 * "TRUE" still makes this return true.
	 */
	private static boolean isSyncInsert(ReportSessionIDInfor sessionIDInfor) {
		return !"true".equals(sessionIDInfor.getParameterMap4Execute()
				.get("async_insert"));
	}
	
	private static byte getCellDirection(WriteECReport writeECReport,int col,int row ){
		return ((BoxCellElement)(getSheetElements(writeECReport).getBoxCase().get(col, row))).getBeFrom().get_ce_from().getCellExpandAttr().getDirection();
	}

	private static boolean hasRowSpanInRow(int headRow, WriteECReport writeECReport) {
		// map the box row back to the row in the template
		headRow = getSheetElements(writeECReport).getBoxCase().toTemplateRow(headRow);
		Iterator it = getSheetElements(writeECReport).getTplReport().iteratorOfElementCase();
		while (it.hasNext()) {
			Iterator cellIt = ((ElementCase) it.next()).cellIterator();
			while (cellIt.hasNext()) {
				CellElement cellElement = (CellElement) cellIt.next();
				if (cellElement.getRow() == headRow && cellElement.getRowSpan() > 1) {
					return true;
				}
			}
		}
		return false;
	}
	private static boolean hasStyleHighlight(CellElement ce) {
		if(ce instanceof TemplateCellElement){
			HighlightGroup hg = ((TemplateCellElement)ce).getHighlightGroup();
			if(hg != null){
				for(int i =0,size = hg.size();i<size;i++){
					Highlight highlight = hg.getHighlight(i);
					if(highlight instanceof DefaultHighlight){
						DefaultHighlight dh = (DefaultHighlight)highlight;
						for(int h=0,hsize =dh.actionCount();h<hsize;h++){
							if(dh.getHighlightAction(h) instanceof AbstractStyleHighlightAction){
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}
	/**
	 * Returns null when the result report at "reportIndex" is not a write report, and callers then
	 * skip the operation; a non-numeric index throws.
	 */
	private static WriteECReport getWriteReport(
			ReportSessionIDInfor sessionIDInfor, HttpServletRequest req) {
		int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req,
				"reportIndex"));
		ResultReport resultReport = sessionIDInfor.getWorkBook2Show()
				.getResultReport(reportIndex);
		if (resultReport instanceof WriteECReport) {
			return (WriteECReport) resultReport;
		}
		return null;
	}

    /**
     * Either flags a reload or fills jo with the rendered rows. For example, pn 2 of 5 pages gives
     * "isReload" "true", while pn 5 of 5 renders the rows.
     */
    private static void writeAppendedRow(ReportSessionIDInfor sessionIDInfor, 
    		HttpServletRequest request, WriteECReport writeECReport, JSONObject jo, ColumnRow fillCell,
			List mergedCells, int appendRowCount, ColumnRow appendCell, boolean cutPage, 
			boolean showWidgets) throws JSONException {
        boolean isReload = false;
        // when paging, rows appended before the last page are not rendered here
        if( cutPage 
        	&& Integer.parseInt(WebUtils.getHTTPRequestParameter(request, "pn"))
        		< getTotalPage2(writeECReport, sessionIDInfor, request, cutPage)) {
        	isReload = true;
        	
        }
        if(isReload) {
        	jo.put("isReload", "true");
        } else {
            // The same repository settings serve both the cell writer and the element case, so
            // cells are rendered consistently.
            ReportRepositoryDeal reposit = createRepositoryDeal(sessionIDInfor, request);
            WriteCellWriter writeCellWriter = createCellWriter(request, writeECReport, reposit);
            	WebElementReportCase eltcase = new WebElementReportCase(writeECReport, reposit);
            	eltcase.setShowWidgets(showWidgets);
            // The clip covers every column and appendRowCount rows from startRow. For example, an
            // append cell at row 4 with row span 2 and 3 inserted rows renders box rows 6 to 8.
            int startRow = getNextRowIndex(writeECReport, appendCell);
            Rectangle clipRect = new Rectangle(0, startRow,
                    eltcase.getColumnCount(), appendRowCount);
            Tag rowHtml = HTMLWriter.getInstance().clipReport2Html(eltcase,
            		clipRect, writeCellWriter.getReportIndex(), writeCellWriter, reposit);
		
    		// Merged cells are collected only from the first rendered row.
    		CellCase cellCase = getBoxCase2(writeECReport);
    		if(cellCase != null){
	            mergedCells = getMergedCellsOfRow(cellCase, startRow);
    		}
    		JSONObject codeJO = new JSONObject();
    		if(fillCell != null){
    			codeJO.put("col", fillCell.column);
    			codeJO.put("row", fillCell.row);
    		}
    		jo.put("fec", codeJO);
    		jo.put("cmd", "appendRow");
            jo.put("isReload", "false");
            jo.put("insertRow", rowHtml);
            // startIndex is the box row where the inserted HTML begins, so the client knows where
            // to splice it.
            jo.put("startIndex", startRow);
    		jo.put("mergeCells", toMergeCellsJson(eltcase, mergedCells));
        }
        
    }
    
    /**
     * Gives the row just below the append cell, counting its row span: a cell at row 4 spanning 2
     * rows gives 6.
     */
    private static int getNextRowIndex(WriteECReport writeECReport, ColumnRow appendCell) {
        CellCase boxCase = getBoxCase2(writeECReport);
        int colStart = appendCell.getColumn();
        int rowStart = appendCell.getRow();
    	int rowspan = boxCase.get(colStart, rowStart).getRowSpan();
    	return appendCell.row + rowspan;
    }
	
	/**
	 * Reads "reportIndex" and "tableId" again from the request; a missing "tableId" throws
	 * NumberFormatException.
	 */
	private static WriteCellWriter createCellWriter(HttpServletRequest req,
			WriteECReport WebPageReport, ReportRepositoryDeal reposit) {
        int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req,
                "reportIndex"));
        WriteCellWriter writeCellWriter = new WriteCellWriter(reposit, reportIndex,
                WebPageReport);
        writeCellWriter.setTableID(Integer.parseInt(WebUtils
                .getHTTPRequestParameter(req, "tableId")));
        return writeCellWriter;
    }

	/**
	 * Both the render path and the delete path build their repository here, so they share the same
	 * construction.
	 */
	private static ReportRepositoryDeal createRepositoryDeal(
			ReportSessionIDInfor sessionIDInfor, HttpServletRequest req) {
		return new ReportRepositoryDeal(req, sessionIDInfor, 96);
	}


	private static ColumnRow getFrozenColumnRow(ECReport writeECReport) {
	    ReportSettingsProvider settings = null ;
	    if(  (settings = writeECReport.getReportSettings()) != null ){
	    	ColumnRow p = settings.getWriteFrozenColumnRow();
	    	if( p!= null ){
		    	return ColumnRow.valueOf(p.column, p.row);
	    	}
	    }
    	return  null;
	}

	/**
	 * Finds the first row at or below the cell's top row with a pixel height above zero. For
	 * example, a cell at row 5 whose rows 5 and 6 are hidden maps to row 7. If no later row is
	 * visible, the cell's own row is returned.
	 */
	private static ColumnRow findVisibleCellRow(WebElementReportCase eltCase,
            Cell cell) {
        int col = cell.getColumn();
        for (int i = cell.getRow(); i < eltCase
                .getRowCount(); i++) {
            if (eltCase.getRowPixHeight(i) > 0) {
                return ColumnRow.valueOf(col, i);
            }
        }
        return ColumnRow.valueOf(col, cell.getRow());
    }

    /**
     * The box case is the engine's expanded cell grid, in which row and column indices are result
     * positions rather than template ones.
     */
    private static CellCase getBoxCase2(WriteECReport ecReport) {
        return getSheetElements(ecReport).getBoxCase();
    }

    /**
     * Expects the write report to be a CalculatableResWorkSheet; any other type throws
     * ClassCastException.
     */
    private static SheetEngine getSheetElements(WriteECReport ecReport) {
        return ((CalculatableResWorkSheet)ecReport).getSE();
    }
	
    /**
     * Keeps only the cells of the row whose row span exceeds 1, in column order, and skips empty
     * positions.
     */
    private static List getMergedCellsOfRow(CellCase boxCase, int row) {
        Cell[] rowCells = getCellsOfRow( boxCase, row);
        List cells = new ArrayList();
        for (int i = 0; i < rowCells.length; i++) {
            Cell cell = rowCells[i];
            if (cell != null && cell.getRowSpan() > 1) {
                cells.add(cell);
            }
        }
        return cells;
    }

    /**
     * The array length equals the box column count; positions holding no cell stay null.
     */
    private static Cell[] getCellsOfRow(CellCase boxCase, int y) {
        int colCount = boxCase.getColumnCount();
        Cell[] rowCells = new Cell[colCount];
        for (int j = 0; j < colCount; j++) {
            rowCells[j] = boxCase.get(j, y);
        }
        return rowCells;
    }
    
    /**
     * A null list yields an empty array. An entry whose JSON cannot be built is dropped, so the
     * array can be shorter than the list.
     */
    private static JSONArray toMergeCellsJson(WebElementReportCase eltCase, List mergeCells) {
        JSONArray arr = new JSONArray();
        if (mergeCells == null) {
            return arr;
        }
        for (int i = 0; i < mergeCells.size(); i++) {
            Cell cell = (Cell) mergeCells.get(i);
            ColumnRow cr = findVisibleCellRow(eltCase, cell);

            JSONObject jo = null;
            try {
                jo = new JSONObject();
                jo.put("col", cr.getColumn());
                jo.put("row", cr.getRow());
            } catch (JSONException e) {
                jo = null;
            }
            if (jo != null) {
                arr.put(jo);
            }
        }
        return arr;
    }
    
    private static boolean hasVisibleSpanInRect(CellCase boxCase,
            WebElementReportCase eltCase, Rectangle clipRect) {
        for (int y = clipRect.y; y < clipRect.y + clipRect.height; y++) {
            Cell[] rowCells = getCellsOfRow(boxCase, y);
            for (int i = 0; i < rowCells.length; i++) {
                Cell cell = rowCells[i];
                if (cell != null
                        && spansVisibleRow(cell, eltCase, clipRect)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    private static boolean spansVisibleRow(Cell cell, WebElementReportCase eltCase, Rectangle clipRect) {
        if( cell.getRow() < clipRect.y ) {
            for (int i = cell.getRow(); i < clipRect.y; i++) {
                if (eltCase.getRowPixHeight(i) > 0) {
                    return false;
                }
            }
        }
        
        if( (cell.getRow() + cell.getRowSpan()) > (clipRect.y + clipRect.height )) {
            for (int i = clipRect.y + clipRect.height; i < cell.getRow() + cell.getRowSpan(); i++) {
                if (eltCase.getRowPixHeight(i) > 0) {
                    return true;
                }
            }
        }
        
        return false;
    }

	/**
	 * isDelete false restores a deleted row; true deletes it. Only an asynchronous delete also
	 * sends the removed row range and the merged cells starting at its first row. Only
	 * WriteException is turned into "exception"; any other exception propagates.
	 */
	public static void handleDelete(ReportSessionIDInfor sessionIDInfor,
			HttpServletRequest req, HttpServletResponse res, boolean isDelete)
			throws Exception {
		int col = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "ccolumn"));
		int row = Integer.parseInt(WebUtils.getHTTPRequestParameter(req,"crow"));
		
		WriteECReport writeECReport = getWriteReport(sessionIDInfor, req);
		JSONObject jo = new JSONObject();
		if (writeECReport != null) {
			try {
				if (!isDelete) {
					writeECReport.unDeleteData(ColumnRow.valueOf(col, row));
				} else {
                    ReportRepositoryDeal reposit = createRepositoryDeal(sessionIDInfor, req);
                    WebElementReportCase eltcase = new WebElementReportCase(writeECReport, reposit);

                    Rectangle deleteData = writeECReport.deleteData(ColumnRow.valueOf(col, row));
                    if (!isSyncInsert(sessionIDInfor)) {
						jo.put("cmd", "deleteRow");
		                jo.put("isReload", "false");
		                jo.put("startIndex", deleteData.y);
		                jo.put("len", deleteData.height);
		                List mergedCells = getMergedCellsOfRow(getBoxCase2(writeECReport), deleteData.y);
		                jo.put("mergeCells", toMergeCellsJson(eltcase, mergedCells));
					}
                }
				// Runs after both delete and undelete, so either reply lists the sheets to
				// refresh.
				putRefreshSheets(writeECReport, sessionIDInfor, jo);
			} catch (WriteException exc) {
				jo.put("exception", exc.getMessage());
			}
		}
		writeJson(res, jo);
	}
	
	/**
	 * "crows" and "ccols" are parallel comma-separated lists: the i-th row pairs with the i-th
	 * column. The report is recalculated after every single deletion. A failed pair records its
	 * message under "exception", where a later failure overwrites an earlier one, and the loop
	 * continues. Nothing is written when either list is missing or the report is not a write
	 * report.
	 */
	public static void deleteRows(
			ReportSessionIDInfor sessionIDInfor, HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String rows = WebUtils.getHTTPRequestParameter(req,"crows");
		String cols = WebUtils.getHTTPRequestParameter(req,"ccols");
		if(rows == null || cols == null){
			return;
		}
		String[] rowArr = rows.split(",");
		String[] colArr = cols.split(",");
		int size = rowArr.length;
		WriteECReport writeECReport = getWriteReport(sessionIDInfor, req);
		if(writeECReport == null){
			return;
		}
		JSONObject jo = new JSONObject();
		for(int i =0;i<size;i++){
			int col = Integer.parseInt(colArr[i]);
			int row = Integer.parseInt(rowArr[i]);
			ColumnRow cr = ColumnRow.valueOf(col, row);
			try {
				writeECReport.simpleDeleteData(cr);
				writeECReport.recalculate(null,sessionIDInfor.getParameterMap4Execute());
			} catch (WriteException exc) {
				jo.put("exception", exc.getMessage());
			}
		}	
		// Focus moves to the nearest visible row above the first deleted row. For example, if the
		// first row is 10 and rows 9 and 8 have zero height, "fec" is row 7 in the first listed
		// column. If none is found above, the search goes downward from the first row plus one. If
		// no row qualifies, "fec" is left out.
		JSONObject codeJO = null;
		boolean done = false;
		int rowIndex = Integer.parseInt(rowArr[0])-1;
		while(rowIndex>=0){
			if(!ComparatorUtils.equals(writeECReport.getRowHeight(rowIndex),UNIT.ZERO)){
				codeJO = new JSONObject();
				codeJO.put("col", Integer.parseInt(colArr[0]));
				codeJO.put("row", rowIndex);	
				jo.put("fec", codeJO);	
				done = true;
				break;
			}			
			rowIndex--;
		}
		if(!done){
			rowIndex = Integer.parseInt(rowArr[0]) + 1;
			
			while(rowIndex < writeECReport.getRowCount()){
				if(!ComparatorUtils.equals(writeECReport.getRowHeight(rowIndex),UNIT.ZERO)){
					codeJO = new JSONObject();
					codeJO.put("col", Integer.parseInt(colArr[0]));
					codeJO.put("row", rowIndex);	
					jo.put("fec", codeJO);					
					break;
				}
				rowIndex++;
			}
		}
		writeJson(res, jo);
	}	

	/**
	 * The writer is closed after writing, so each handler can send only this one reply.
	 */
	private static void writeJson(HttpServletResponse res, JSONObject jo)
			throws IOException, JSONException {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		jo.write(writer);
		writer.flush();
		writer.close();
	}
	/**
	 * Recalculates without changing the report further and collects each affected sheet index
	 * once, in first-seen order. For example, relations on sheets 2, 0 and 2 give [2, 0].
	 */
	private static void putRefreshSheets(WriteECReport writeECReport,ReportSessionIDInfor sessionIDInfor,JSONObject jo)throws Exception{
		List relation = ((AbstractResECWorkSheet)writeECReport).recalculate(null,sessionIDInfor.getParameterMap4Execute(),false);
		List sheetList = new ArrayList();
		for(int i =0;i<relation.size();i++){
			RelationElem elem = (RelationElem)relation.get(i);
			if(!sheetList.contains(elem.getSheetIndex())){
				sheetList.add(elem.getSheetIndex());
			}
		}
		jo.put("refreshSheetList",sheetList);
	}
}
