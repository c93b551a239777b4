package com.fr.write.main;

import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.workbook.AbstractResWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.core.engine.SheetEngine;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.write.core.cal.BCE_WRITE;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * table data workbook for write div
 */
public class WriteRWorkBook extends AbstractResWorkBook implements WriteWorkBook{

	/**
	 * Workbook of already calculated write reports; exporting, stream reading and XML writing all
	 * throw UnsupportedOperationException.
	 */
	public WriteRWorkBook(Map props) {
		super(props);
	}
	
	/**
	 * A null report is ignored rather than passed to the superclass.
	 */
	public void addReport(String name, Report report){
		if(report == null){
			return;
		}
		super.addReport(name, report);
	}
	
	/**
	 * report index: start from 0.
	 * @param index  the report index.
	 * @return      report.
	 */
	public WriteECReport getWriteReport(int index) {
		return (WriteECReport) super.getReport(index); 
	}
	
	public boolean isElementCaseBook(){
		return true;
	}
	
	public boolean export(OutputStream out){
        // unsupported.
		throw new UnsupportedOperationException();
	}

	public void readStream(InputStream in) throws Exception {
        // unsupported.
		throw new UnsupportedOperationException();	
	}

	public String openTag() {
        // unsupported.
		throw new UnsupportedOperationException();
	}

	public void mainContentWriteXML(XMLPrintWriter writer) {
        // unsupported.
		throw new UnsupportedOperationException();		
	}

	@Override
	public JSONArray parseToJSONArray() throws JSONException {
		// Builds one JSON object per report, in report order: cell texts, inserted and deleted row
		// numbers, formula cells and the template row of each row.
		JSONArray t_jsa = JSONArray.create(); // 总的报表内容.
		
		int rn = getReportCount();
		for (int i = 0; i < rn; i ++) {
			JSONObject jo = JSONObject.create(); // 一个报表的内容.
			JSONArray insRow = JSONArray.create(); // 新增行.
			JSONArray delRow = JSONArray.create(); // 删除行.
			JSONObject cvst = JSONObject.create();// 单元格显示值.
			
			WriteECReport wr = getWriteReport(i);
			// Assumes each write report is also a CalculatableResWorkSheet; its sheet engine
			// supplies the template row of each row under "rs".
			SheetEngine se = ((CalculatableResWorkSheet) wr).getSE();
			
			Iterator it = wr.cellIterator();
			while (it.hasNext()) {
				CellElement cell = (CellElement) it.next();
				if(!(cell instanceof BCE_WRITE)) {// 不是内置单元格，不要.
					continue;
				}
				BCE_WRITE bce = (BCE_WRITE) cell;
				ColumnRow cr = ColumnRow.valueOf(cell.getColumn(), cell.getRow());
				Object obj = cell.getValue();
				
				if(obj instanceof ResultFormula){
					obj = ((ResultFormula)obj).getResult();
					// Marks cells whose value came from a formula, keyed by the same cell name as
					// in "cvs".
					cvst.put(cr.toString(), true);
				}
				
				Style st = cell.getStyle();
				// Every BCE_WRITE cell's text is recorded before the row check below, so cells in
				// already recorded rows still reach "cvs".
				jo.put(cr.toString(), Style.valueToText(obj, st.getFormat()));
				
				// 已记录过的行号不再重复记录.
				if(insRow.length() > 0 && cell.getRow() <= insRow.getInt(insRow.length() - 1)){
					continue;
				}
				if(bce.isNewInsert()){// 记新增行号.
					insRow.put(cell.getRow());
				}
				if(bce.isDel()){// 记删除行号.
					delRow.put(cell.getRow());
				}
			}
			
			JSONObject _jo = new JSONObject();
			_jo.put("cvs", jo); // 该报表的单元格值.
			_jo.put("irs", insRow); // 该报表的新增行号集.
			_jo.put("drs", delRow); // 该报表的删除行号集.
			_jo.put("cvst", cvst); // 该报表的公式单元格为动态表达式的单元格.
			// The template row of each row of the calculated box case: reading the stash back, an
			// inserted row is appended again by the append button of its template row.
			JSONArray rows = JSONArray.create();
			for (int r = 0; r < se.getBoxCase().getRowCount(); r++) {
				rows.put(se.getBoxCase().toTemplateRow(r));
			}
			_jo.put("rs", rows);
			t_jsa.put(_jo);
		}
		
		return t_jsa;
	}
	
}
