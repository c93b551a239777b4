/*
 * Holds one cell grid embedded in a form: it stores template cells, report settings and sheet
 * attributes, reads and writes them as XML, and turns them into computed results for a web
 * session. executeAll and executeGivenElements run a WorkBookSequenceExecutor over the data
 * source, which must be a FormProvider, and cache every resulting report in the
 * WidgetSessionIDInfor under its report name. Later calls find this case's own result by the name
 * field. From that cached result, generateCachedPageset builds pages that toJsonTag, toHtmlTag and
 * export render at resolution 96. resolveVariable and resolveExpandAttr read values from the
 * cached result and return null or 0 until an execution has stored one.
 */
package com.fr.report.worksheet;

import com.fr.base.BaseFormula;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.present.Present;
import com.fr.data.Dictionary;
import com.fr.data.TableDataSource;
import com.fr.data.impl.CustomDictionary;
import com.fr.form.FormElementCaseProvider;
import com.fr.form.FormElementCaseResultProvider;
import com.fr.form.FormProvider;
import com.fr.form.ui.ElementCaseEditorProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.DeclareRecordType;
import com.fr.general.ExecuteInfo;
import com.fr.general.FArray;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.PageExcelExporter;
import com.fr.json.JSONObject;
import com.fr.log.LogUtils;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetCreater;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.ResultWorkBookProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.CellUtils;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.core.engine.BoxCellElement;
import com.fr.report.core.sequence.workbook.WorkBookSequenceExecutor;
import com.fr.report.core.engine.SheetEngine;
import com.fr.report.core.sequence.SortOrderComparator;
import com.fr.report.core.engine.FamilyNode;
import com.fr.report.core.sequence.SortableCell;
import com.fr.report.core.ReportHF;
import com.fr.report.core.ReportParameterHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.fun.ReportHeavyTDProcessor;
import com.fr.report.report.AbstractECReport;
import com.fr.report.stable.ReportAttrSet;
import com.fr.report.stable.ReportSettings;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.utils.ElementCaseHelper;
import com.fr.script.Calculator;
import com.fr.script.CalculatorNameSpace;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ColumnRow;
import com.fr.stable.DependenceProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.html.Tag;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WidgetSessionIDInfor;
import com.fr.web.output.html.HTMLOutlet;
import com.fr.web.output.html.chwriter.PageCellWriter;
import com.fr.web.utils.WebUtils;
import com.fr.xml.SynchronizedStyleList;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class FormElementCase extends AbstractElementCase implements TemplateElementCase, FormElementCaseProvider {

	/**
	 * Cast to FormProvider by every execution and dependency method, so it must implement that
	 * interface or those calls throw ClassCastException; toImage fills it from the calculator when
	 * it is still null.
	 */
	private TableDataSource datasource;
	/**
	 * Holds the report settings that generateCachedPageset copies onto each result before paging;
	 * readXML recreates it if it is null.
	 */
	private ReportAttrSet reportAttrSet = new ReportAttrSet();
    /**
     * Created lazily by getWorkSheetAttr; writeXML emits it only when it is non-null, so a case
     * whose getter was never called stores no WorkSheetAttr tag.
     */
    private WorkSheetAttr workSheetAttr = null;

	//used when export with form, give the element a name to match the result in WidgetSessionIDInfor
    private transient String name;

    public FormElementCase() {
        super();
    }

    public void setName(String name) {
        this.name = name;
    }

	/**
	 * Returns "" instead of null so callers such as dependenceBlocks can lowercase the name.
	 * Session lookups elsewhere read the raw field, not this getter.
	 */
	public String getName() {
		if (name == null) {
            return "";
		}
		return name;
	}

    /**
     * Lazily creates an empty WorkSheetAttr, so this getter never returns null even if readXML
     * found no WorkSheetAttr tag.
     */
    public WorkSheetAttr getWorkSheetAttr() {
        if (workSheetAttr == null){
            workSheetAttr = new WorkSheetAttr();
        }
        return workSheetAttr;
    }

    public void setWorkSheetAttr(WorkSheetAttr elementCaseAttr) {
        this.workSheetAttr = elementCaseAttr;
    }

    public void executeGivenElements(String[] elements, WidgetSessionIDInfor sessionIDInfor, Map<String,Object> parameterMap) {
    	// Skips execution when this case's result is already cached for the session, so repeated
    	// calls with other parameters reuse the first result.
    	if (sessionIDInfor.getElementCaseResult(name) != null){
    		return;
    	}
		if (parameterMap == null){
			parameterMap = Collections.emptyMap();
		}
		// Executes only the named elements of the form. Each resulting report is stored under its
		// own report name, which may cover other cases besides this one.
		WorkBookSequenceExecutor  executor = new WorkBookSequenceExecutor((FormProvider) datasource, parameterMap);
		ResultWorkBook resultBook = executor.executeNamed(elements);
    	int count = resultBook.getReportCount();
    	for (int i = 0; i < count; i ++){
    		FormElementCaseResultProvider result = (FormElementCaseResultProvider)resultBook.getResultReport(i);
    		sessionIDInfor.putElementCaseResult(resultBook.getReportName(i), result);
    	}
    }
    
    public void executeAll(WidgetSessionIDInfor sessionIDInfor, Map<String,Object> parameterMap) {
    	if (sessionIDInfor.getElementCaseResult(name) != null){
    		return;
    	}
    	ResultWorkBook resultBook;
    	// When form execution logging is enabled, the session is registered with the log manager
    	// before execution. The run is then timed and recorded with its SQL content and estimated
    	// memory; otherwise the book is computed without logging.
    	if (ConfigManager.getProviderInstance().getLogConfig().isRecordExe4form()) {
			FRLogManager.setSession(sessionIDInfor);
			String param = FRLogger.createParamString(parameterMap);
			FRLogManager.declareExecuteStart(sessionIDInfor.getBookPath(), param, DeclareRecordType.EXECUTE_TYPE_FORM);
			long startTime = System.currentTimeMillis();
			resultBook = (ResultWorkBook)getResultBook(parameterMap);
			long costTime = System.currentTimeMillis() - startTime;
			LogUtils.performanceRecord(resultBook, costTime);
			ExecuteInfo info = new ExecuteInfo(param, costTime,
					FRLogManager.getDeclareSQLContent(), LogUtils.calResultWorkBookMemory(resultBook));
			LogUtils.recordExecuteInfo(sessionIDInfor.getBookPath(), DeclareRecordType.EXECUTE_TYPE_FORM, info);
		} else {
			resultBook = (ResultWorkBook)getResultBook(parameterMap);
		}
        // Caches every report of the executed book, not just this case, so sibling element cases
        // of the same form find their results without re-executing.
        int count = resultBook.getReportCount();
        for (int i = 0; i < count; i ++){
    		FormElementCaseResultProvider result = (FormElementCaseResultProvider)resultBook.getResultReport(i);
    		sessionIDInfor.putElementCaseResult(resultBook.getReportName(i), result);
    	}
    }
    
    /**
     * Always executes the whole form workbook with a non-null parameter map; nothing is cached
     * here.
     */
    public ResultWorkBookProvider getResultBook(Map<String,Object> parameterMap){
    	if (parameterMap == null){
			parameterMap = Collections.emptyMap();
		}
        return new WorkBookSequenceExecutor((FormProvider) datasource, parameterMap).executeWorkBook();
    }

    /**
     * Wraps a single result in a new PageRWorkBook under this case's name; the result must be a
     * PageRWorkSheet or the cast fails.
     */
    public ResultWorkBook getElementCaseResultBook(FormElementCaseResultProvider result){
        ResultWorkBook report = new PageRWorkBook();
        report.addReport(this.getName(), (PageRWorkSheet)result);
        return report;
    }

    /**
     * Any exception thrown while renaming is swallowed and reported only as false.
     */
    public boolean renameTableData(String oldName, String newName) {
		try {
			ElementCaseHelper.renameTableData(this, oldName, newName);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

    public void export(OutputStream out, FormElementCaseResultProvider result, PageSetCreater pageSet,
                       HttpServletRequest req, SessionIDInfor sessionIDInfor, DeclareRecordType recordType) {

    	ResultWorkBook workBook = getElementCaseResultBook(result);
    	AppExporter exporter;
		// A record type string equal to "excelO", ignoring case, selects ExcelExporter; every
		// other type uses PageExcelExporter. Both take the paper settings of the wrapped workbook.
		if (ComparatorUtils.equalsIgnoreCase("excelO",recordType.getTypeString())){
            exporter = new ExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(workBook));
        }else{
            exporter = new PageExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(workBook));
        }
	    // The isExcel2003 request parameter picks the Excel file version written by the exporter.
	    boolean is2003 = WebUtils.getHTTPRequestBoolParameter(req, "isExcel2003");
    	exporter.setVersion(is2003);
        try{
            if(exporter == null || sessionIDInfor == null || out == null) return;
            // Export failures are logged, not rethrown, so the caller cannot tell a failed export
            // from a successful one.
            LogUtils.exportAndLogRecord(exporter, out, new ReportRepositoryDeal(req, sessionIDInfor, 96), recordType, sessionIDInfor,sessionIDInfor.getBookPath(), workBook, pageSet);
        }catch(Exception e){
        	FRContext.getLogger().error(e.getMessage(), e);
        }
    }

	/**
	 * An empty grid position yields "" rather than null.
	 */
	public Object getCellElementValue(int col, int row) {
		CellElement ce = getCellElement(col, row);
		return ce == null ? "" : ce.getValue() ;
	}

	/**
	 * 获取对应的报表结果,获取对应位置的expand方向
	 * @param session 会话对象
	 * @param location cell名
	 * @return 报表扩展属性
	 */
	public int resolveExpandAttr(WidgetSessionIDInfor session, String location) {
		ElementCaseResultWorkSheet result = (ElementCaseResultWorkSheet) session.getElementCaseResult(name);
		if (result == null || StringUtils.isEmpty(location)){
			return 0;
		}
		SheetEngine se = result.getSe();
		// Turns a cell name into a single-cell range and resolves it against the computed sheet.
		// The expand direction of the first resolved box cell is returned, or 0 when nothing
		// resolves.
		List<BoxCellElement> cells = se.resolveColumnRowRange(ColumnRowRange.columnRow2Range(ColumnRow.valueOf(location)));
		boolean isEmpty = cells == null || cells.isEmpty();
		return isEmpty ? 0 : getCellExpandDir(cells.get(0));
	}

	/**
	 * Synchronized because it pushes a namespace onto the shared sheet engine calculator and
	 * removes it afterwards. Concurrent calls would otherwise see each other's namespaces.
	 */
	public synchronized Object resolveVariable(WidgetSessionIDInfor session, ColumnRowRange range, CalculatorProvider cal) {
		ElementCaseResultWorkSheet result = (ElementCaseResultWorkSheet) session.getElementCaseResult(name);
		if (result == null){
			return null;
		}
		SheetEngine se = result.getSe();
		CalculatorNameSpace cns=new CalculatorNameSpace((Calculator)cal);
        // The caller's calculator is pushed as a namespace so that formulas evaluated while
        // resolving or sorting can see its variables. Clearing the current column-row makes
        // resolution start without a current-cell context.
        se.calculator.pushNameSpace(cns);
        se.calculator.setCurrentFromColumnRow(null);
		List<BoxCellElement> cells = se.resolveColumnRowRange(range);
		cells = sortColumnRowRange(cells, range, se);
		se.calculator.removeNameSpace(cns);
		int size = cells == null ? 0 : cells.size();
		FArray array = new FArray();
		// Each value is repeated once per spanned row or column. For example, two cells with
		// values 5 and 7, where the first spans 3 rows and has direction 0, give the array [5, 5,
		// 5, 7].
		for (int i = 0; i < size; i++) {
			Object va = getCellValue(cells.get(i));
			int expandSize = getCellExpandSize(cells.get(i));
			for (int j = 0; j < expandSize; j++) {
				array.add(va);
			}
		}
		return array;
	}

	/**
	 * Starts from the template cell at the range's first column-row and reads its sort formula. If
	 * that cell has no family neighbours, it returns null. Otherwise it walks right along the
	 * family chain and then left until some cell's expand attribute has a sort formula. When none
	 * has one, the last attribute examined is returned, and its formula is null.
	 */
	public CellExpandAttr getCellNotEmptyExpandAttr(ColumnRowRange range, SheetEngine se) {
		ColumnRow columnRow = range.getFrom().getTargetColumnRow();
		TemplateCellElement cell = getTemplateCellElement(columnRow.column, columnRow.row);
		if (cell == null){
			return null;
		}
		CellExpandAttr expand = cell.getCellExpandAttr();
		String sort = expand == null ? null : expand.getSortFormula();
		FamilyNode node = se.getCellFamilyMember(columnRow.column, columnRow.row);
		FamilyNode right = node;
		if (right.right == null && right.left == null){
			return null;
		}
		while (sort == null && right != null && right.right != null) {
			right = right.right;
			TemplateCellElement next = getTemplateCellElement(right.boxCell.getColumn(), right.boxCell.getRow());
			expand = next.getCellExpandAttr();
			sort = expand == null ? null : expand.getSortFormula();
		}
		FamilyNode left = node;
		while (sort == null && left != null && left.left != null) {
			left = left.left;
			TemplateCellElement next = getTemplateCellElement(left.boxCell.getColumn(), left.boxCell.getRow());
			expand = next.getCellExpandAttr();
			sort = expand == null ? null : expand.getSortFormula();
		}
		return expand;
	}

	/**
	 * 按扩展属性中的排序公式对解析出的单元格排序
	 */
	private List<BoxCellElement> sortColumnRowRange(List<BoxCellElement> cells, ColumnRowRange range, SheetEngine se) {
		// Only a single-cell reference is sorted; a range with an end point keeps its resolved
		// order. A missing expand attribute or a blank sort formula also leaves the order
		// unchanged.
		if (cells == null || cells.isEmpty()) {
			return cells;
		}
		if (range.getTo() != null){
			return cells;
		}
		CellExpandAttr expand = getCellNotEmptyExpandAttr(range, se);
		if (expand == null){
			return cells;
		}

		String sf = expand.getSortFormula();
		// The leading "=" is cut so the rest can be evaluated as an expression.
		String rule = StringUtils.cutStringStartWith(sf, "=");
		if (StringUtils.isBlank(rule)){
			return cells;
		}
		SortableCell[] cs = new SortableCell[cells.size()];
		// Each cell's value is exposed as the current value while the rule is evaluated. If
		// evaluation fails, the error is logged and that cell sorts with a null key.
		CurrentValueNameSpace cns = new CurrentValueNameSpace(null);
        se.calculator.pushNameSpace(cns);
        int size = cells.size();
		for (int i = 0; i < size; i++){
			Object order = null;
			cns.setCurrentValue(cells.get(i).getValue());
			try {
				order = se.calculator.evalValue(rule);
			} catch (UtilEvalError e) {
				FRContext.getLogger().error(e.getMessage());
			}
			// When the rule yields an array for the whole range, the element at the cell's own
			// index is used as its key. For example, for the third cell, elementAt(2) is taken.
			if (order instanceof FArray){
				order = ((FArray)order).elementAt(i);
			}
			cs[i] = new SortableCell(cells.get(i), order);
		}
		se.calculator.removeNameSpace(cns);
		Arrays.sort(cs, new SortOrderComparator(expand.getOrder()));
		int len = cs.length;
		// The input list is rewritten in place with the sorted cells. Each cell is marked with its
		// 1-based position, so the first sorted cell gets index 1.
		for(int i = 0; i < len; i++){
			cells.set(i, cs[i].getCell());
			cells.get(i).mark_result_index(i + 1);
		}
		return cells;
	}

	/**
	 * Formulas contribute their computed result, and null becomes Primitive.NULL so the array
	 * never holds a raw null.
	 */
	private Object getCellValue(CellElement ce) {
		Object obj = ce.getValue();
		if (obj instanceof BaseFormula) {
			obj = ((BaseFormula) obj).getResult();
		}
		if (obj == null) {
			obj = Primitive.NULL;
		}
		return obj;
	}

	private int getCellExpandDir(CellElement ce) {
		CellExpandAttr expand = ce.getCellExpandAttr();
		// A missing expand attribute counts as direction 0.
		return expand == null ? 0 : (int)expand.getDirection();
	}

	private int getCellExpandSize(CellElement ce) {
		// Direction 1 counts the column span; every other direction counts the row span.
		boolean isDir = getCellExpandDir(ce) == 1;
		return isDir ? ce.getColumnSpan() : ce.getRowSpan();
	}

    /**
     * Runs execution first; that step is skipped if a result is already cached. A missing session
     * or a missing cached result for this name gives an empty page set.
     */
    public PageSetProvider generateNewPageSet(Map<String,Object> parameterMap,WidgetSessionIDInfor sessionIDInfor){
    	if (sessionIDInfor == null){
    		return PageSetProvider.EMPTY_PAGE;
    	}
    	
    	executeAll(sessionIDInfor, parameterMap);
    	FormElementCaseResultProvider elementCaseResult = sessionIDInfor.getElementCaseResult(this.name);
    	if (elementCaseResult == null){
    		return PageSetProvider.EMPTY_PAGE;
    	}
    	
    	return generateCachedPageset(elementCaseResult);
    }

	public PageSetProvider generateCachedPageset(FormElementCaseResultProvider result) {
		// Copies this case's report settings onto the result before paging, so the pages reflect
		// the current settings.
		result.setReportSettings(getReportSettings());
        // Both paper dimensions are set to Integer.MAX_VALUE FU with zero margins, so paging is
        // not constrained by any ordinary paper size. Despite their names, header and footer are
        // the width and height.
        FU header = FU.getInstance((long) Integer.MAX_VALUE);
        FU footer = header;
        PageSetProvider pageSet = result.generateReportPageSet(initPaperSetting(header, footer));
		return pageSet;
	}

    public void toJsonTag(int page, HttpServletRequest req, SessionIDInfor sessionIDInfor, PrintWriter out, String tagID,PageSetProvider pageSet){
        // The page argument is 1-based; page 1 reads index 0. The writer is closed after writing,
        // so the caller cannot write to it again.
        ReportPageProvider rp = pageSet.getPage(page -1).deriveResolution(96);
        try {
            out.write(rp.toJSONObject(new ReportRepositoryDeal(req, sessionIDInfor, 96)).toString());
        }  catch(Exception e){
        	FRContext.getLogger().error(e.getMessage());
        }
        out.flush();
        out.close();
    }

    public void toHtmlTag(int page,HttpServletRequest req, SessionIDInfor sessionIDInfor, PrintWriter out, String id, PageSetProvider pageSet) throws Exception {
		Tag div = createAndfillPageContentTag(sessionIDInfor,
                pageSet.getPage(page - 1).deriveResolution(96), req, id);
    	// The response JSON carries the rendered div as htmlTag and the page count as totalPage.
    	// The writer is flushed and closed at the end.
    	JSONObject jo = new JSONObject();
        try {
            jo.put("htmlTag",div.toString());
            jo.put("totalPage", pageSet.size());
        } catch(Exception ex){
        	FRContext.getLogger().error(ex.getMessage());
        }
        out.write(jo.toString());
        out.flush();
        out.close();
    }
	
    private PaperSettingProvider initPaperSetting(int i, int j) {
        // Converts pixel sizes at resolution 96 into FU before building the paper setting. toImage
        // uses this to make the paper exactly the requested image size.
        return initPaperSetting(FU.valueOfPix(i, 96), FU.valueOfPix(j, 96));
	}

	private PaperSettingProvider initPaperSetting(UNIT header, UNIT footer) {
		// A new paper setting comes from the factory on each call; only its paper size and zero
		// margins are set here.
		PaperSettingProvider paperSetting = (PaperSettingProvider) StableFactory.getMarkedInstanceObjectFromClass("PaperSetting", PaperSettingProvider.class);
		paperSetting.setPaperSize(new PaperSize(header, footer));
		paperSetting.setMargin(new Margin(UNIT.ZERO, UNIT.ZERO, UNIT.ZERO, UNIT.ZERO));
		return paperSetting;

	}
	
	private Tag createAndfillPageContentTag(SessionIDInfor sessionIDInfor,ReportPageProvider rp,HttpServletRequest req,String id) throws Exception{
        // The page is rendered into a div with the pageContentDIV class and the caller's id.
        Tag tag = new Tag("div").cls("pageContentDIV").ids(id);
        Repository reportRepository = new ReportRepositoryDeal(req, sessionIDInfor, 96);
        PageCellWriter chWriter = new PageCellWriter(reportRepository, 0, new ReportSettings(), false);
        
        // Quirks mode comes from the requesting browser. The light heavy-TD choice is applied only
        // when a ReportHeavyTDProcessor is registered.
        chWriter.setQuickModel(reportRepository.getBrowser().isQuirksModel());
		ReportHeavyTDProcessor processor = (ReportHeavyTDProcessor) ExtraReportClassManager.getInstance().getSingle("ReportHeavyTDProcessor");
		if (processor != null) {
        	chWriter.setUseLightHeavyTD(processor.shouldUseLightHeavyTD(sessionIDInfor));
        }
        writeContent(tag,rp,chWriter,reportRepository);
        return tag;
    }

	private void writeContent(Tag tag,ReportPageProvider rp,PageCellWriter pcw,Repository repo) throws Exception{

    	// Some browsers need relative positioning for the zoom CSS to apply to the page content.
    	if(repo.getBrowser().shouldRelativePosition4ZoomCSS()){
    		tag.css("position","relative");
    	}
        HTMLOutlet htmlOutlet = new HTMLOutlet(rp, pcw, repo);
        // Freezing is taken from the page attributes when present; otherwise no frozen column-row
        // is passed.
        htmlOutlet.setFrozenColumnRow(rp.getReportPageAttr() == null ? null : rp.getReportPageAttr().getFreezeColumnRow());
        //TODO 这里暂且强制显示页眉页脚
        htmlOutlet.setShowHeaderAndFooter(true);
        htmlOutlet.out(tag);
	}
	
	@Override
	public void readXML(XMLableReader reader) {
		// The superclass reads its own tags first; this method then handles its four child tags by
		// name and ignores any other tag.
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			XMLReadable r = null;
			if ("ElementCase".equals(tagName)) {
				readElementCase(reader);
			} else if ("CellElementList".equals(tagName)) {
				readCellElementList(reader);
			} else if ("ReportAttrSet".equals(tagName)) {
				if (reportAttrSet == null) {
					reportAttrSet = new ReportAttrSet();
				}
				reader.readXMLObject(reportAttrSet);
            } else if ("WorkSheetAttr".equals(tagName)) {
                if (workSheetAttr == null) {
                	workSheetAttr = new WorkSheetAttr();
                }
                reader.readXMLObject(workSheetAttr);
            }
		}
	}

    private void readElementCase(XMLableReader reader) {
        // Children of the ElementCase tag are read by the superclass readXML, so its fields may
        // appear either directly or nested in this tag.
        XMLReadable r = new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                	FormElementCase.super.readXML(reader);
                }
            }
        };
        reader.readXMLObject(r);
    }


    private void readCellElementList(XMLableReader reader) {
        // Each child of CellElementList becomes a new DefaultTemplateCellElement added with lgr
        // false, unlike addCellElement(TemplateCellElement), which passes true.
        XMLReadable r = new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    DefaultTemplateCellElement cellElement = new DefaultTemplateCellElement();
                    reader.readXMLObject(cellElement);
                    addCellElement((CellElement) cellElement, false);
                }
            }
        };
        reader.readXMLObject(r);
    }
    
    /**
     * A null report is ignored. The target block is named after this case before the superclass
     * copies everything except the cells into it.
     */
    public void cloneWithoutCellCase(AbstractECReport report) throws CloneNotSupportedException {
		if(report == null) {
			return ;
		}
		report.getBlock().setBlockName(getName());
		super.cloneWithoutCellCase(report.getBlock());
	}

	@Override
	protected CellElement createDefaultCellElementCase() {
		return new DefaultTemplateCellElement();
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		// The attribute sets are written after the superclass content, only when non-null. readXML
		// recognises them by tag name.
		super.writeXML(writer);
		if (reportAttrSet != null) {
			reportAttrSet.writeXML(writer);
		}
        if (workSheetAttr != null){
        	workSheetAttr.writeXML(writer);
        }
	}

	public void writeStyleXML(XMLPrintWriter writer) {
		// Style XML is written to and read from one shared synchronized style list, not
		// per-instance state.
		SynchronizedStyleList.getSynchronizedStyleList().xmlizeStyleList(writer);
	}

	public void readStyleXML(XMLableReader reader) {
		SynchronizedStyleList.getSynchronizedStyleList().deXmlizeStyleList(reader);
	}

	/**
	 * Render the form to image.
	 * 
	 * @param calculator
	 *            the calculator will provide the parameters and tabledata for
	 *            the result.
	 * @param width
	 *            the image's width
	 * @param height
	 *            the image's height
	 * @return the BufferedImage
	 */
    public BufferedImage toImage(Calculator calculator, int width, int height) {
    	// Uses an empty parameter map and returns the full first page without cropping.
    	return toImage(calculator, width, height, Collections.emptyMap(), false);
    }

    /**
     * 生成图片
     * @param calculator Calculator
     * @param width 图片宽度
     * @param height 图片高度
     * @param parameterMap 参数
     * @param isAutoHeight 是否自动生成最小高度的图片
     * @return 图片
     */
    public BufferedImage toImage(Calculator calculator, int width, int height,
                                 Map<String, Object> parameterMap, boolean isAutoHeight) {
    	// A missing data source is taken from the calculator's TableDataSource attribute. It stays
    	// set on this case for later calls.
    	if (datasource == null) {
			setTabledataSource(((TableDataSource) calculator.getAttribute(TableDataSource.KEY)));
		}
		// The whole form is executed, and the report whose name matches this case's name, ignoring
		// case, is chosen. If none matches, an empty PageRWorkSheet is paged instead.
		ResultWorkBook result = (ResultWorkBook) getResultBook(parameterMap);
        PageRWorkSheet rs = new PageRWorkSheet();

        int reportCount = result.getReportCount();
        for(int i = 0; i < reportCount; i++ ) {
            if (ComparatorUtils.equalsIgnoreCase(result.getReportName(i), this.name)) {
                rs = (PageRWorkSheet)result.getResultReport(i);
                break;
            }
        }

        // The paper is sized to the requested image in pixels, so only the first page is drawn.
        PaperSettingProvider tmpPaperSetting = initPaperSetting(width, height);
		// 先生成PageSet,否则不知道表格在哪一行
		PageSetProvider pageSet = rs.generateReportPageSet(tmpPaperSetting);
    	ReportPageProvider report = pageSet.getPage(0).deriveResolution(96); 
    	//第一页
    	BufferedImage bImage = (BufferedImage) report.toImage(false, false);
    	// With isAutoHeight, the image is cropped from the top left to the page's content width
    	// and height. Otherwise the full paper-sized image is returned.
    	if (!isAutoHeight) {
    		return bImage;
    	} else {
    		return bImage.getSubimage(0, 0, report.getContentWidth(), report.getContentHeight());
    	}
    }


	/**
	 * Set the form's table data source.
	 * 
	 * @param datasource
	 *            the datasource
	 */
	public void setTabledataSource(TableDataSource datasource) {
		this.datasource = datasource;
	}
	
	public TableDataSource getTableDataSource() {
		return datasource;
	}

	/**
	 * The form will be as the cell element case, return true.
	 */
	public boolean isElementCaseReport() {
		// Always true for this class.
		return true;
	}

	/**
	 * Form only can add template cell element.
	 */
	public void addCellElement(TemplateCellElement cellElement) {
		// Adds with lgr true; readCellElementList uses the two-argument form with false.
		addCellElement(cellElement, true);
	}

	public void addCellElement(TemplateCellElement cellElement, boolean lgr) {
		// A null cell is ignored rather than passed to the superclass.
		if (cellElement == null) {
			return;
		}
		super.addCellElement(cellElement, lgr);
	}
	
	public boolean removeCellElement(TemplateCellElement cellElement) {
		// Removing null reports success without touching the grid.
		if (cellElement == null) {
			return true;
		}
		return super.removeCellElement(cellElement);

	}

	/**
	 * Get the template cellelement.
	 */
	public TemplateCellElement getTemplateCellElement(int col, int row) {
        // Column or row -1 is rejected with UnsupportedOperationException before the superclass
        // lookup. The result is cast to TemplateCellElement.
        if (col == -1 || row == -1) {
            throw new UnsupportedOperationException();
        }
       return (TemplateCellElement) super.getCellElement(col, row);
	}

	/**
	 * Remove the template cell element.
	 */
	public TemplateCellElement removeTemplateCellElement(int col, int row) {
		// Same -1 guard as getTemplateCellElement.
		if (col == -1 || row == -1) {
			throw new UnsupportedOperationException();
		}
		return (TemplateCellElement) super.removeCellElement(col, row);
	}

	/**
	 * Concatenates every formula's text and lowercases it. Any form element case whose lowercased
	 * widget name appears as a substring is reported as a dependency. For example, a formula
	 * mentioning "chart1" adds "chart1", and this case's own name is always included. Duplicates
	 * collapse in the set.
	 */
	public String[] dependenceBlocks() {
		Iterator cit = cellIterator();
		StringBuffer sb = new StringBuffer();
		while (cit.hasNext()) {
			DefaultTemplateCellElement cell = (DefaultTemplateCellElement) cit.next();
			Object v = cell.getValue();
			if (v instanceof BaseFormula) {
				sb.append(((BaseFormula) v).getContent());
			}
		}
		HashSet bs = new HashSet();
		bs.add(getName().toLowerCase());
		String str = sb.toString().toLowerCase();
		ElementCaseEditorProvider[] objects = ((FormProvider) datasource).getElementCases();
		for (ElementCaseEditorProvider obj : objects) {
			String l = obj.getWidgetName().toLowerCase();
			if (str.contains(l)) {
				bs.add(l);
			}
		}
		return (String[]) bs.toArray(new String[bs.size()]);
	}

	/**
	 * Gathers names from each cell's value, presentation and highlight group. Duplicates are
	 * removed through a HashSet, so the returned order is unspecified.
	 */
	public String[] dependence(CalculatorProvider ca) {
		Iterator cit = cellIterator();
		List<String> bs = new ArrayList<String>();
		while (cit.hasNext()) {
			DefaultTemplateCellElement cell = (DefaultTemplateCellElement) cit.next();
			Object v = cell.getValue();
			if (v instanceof DependenceProvider) {
				bs.addAll(Arrays.asList(((DependenceProvider) v).dependence(ca)));
			}

			Present p = cell.getPresent();
			if (p != null) {
				bs.addAll(Arrays.asList(p.dependence(ca)));
			}

			HighlightGroup h = cell.getHighlightGroup();
			if (h != null) {
				bs.addAll(Arrays.asList(h.dependence(ca)));
			}
		}
		HashSet set = new HashSet<>(bs);
		String[] names = (String[])set.toArray(new String[set.size()]);
		return names;
	}

	/**
	 * This and the header, footer, template workbook, sheet iterator and privilege accessors below
	 * throw UnsupportedOperationException on every call.
	 */
	public FineBook getBook() {
		throw new UnsupportedOperationException();
	}

	public void setHeader(int scope, ReportHF header) {
		throw new UnsupportedOperationException();
	}

	public void setFooter(int scope, ReportHF footer) {
		throw new UnsupportedOperationException();
	}

	public ReportHFProvider getHeader(int scope) {
		throw new UnsupportedOperationException();
	}

	public ReportHFProvider getFooter(int scope) {
		throw new UnsupportedOperationException();
	}

	public void setReportSettings(ReportSettingsProvider rss) {
		reportAttrSet.setReportSettings(rss);
	}

	public ReportSettingsProvider getReportSettings() {
		return reportAttrSet.getReportSettings();
	}

    public Iterator iteratorOfElementCase() {
        throw new UnsupportedOperationException();
    }

    public TemplateWorkBook getTemplateWorkBook() {
        throw new UnsupportedOperationException();
    }

    public void setTemplateWorkBook(TemplateWorkBook twb) {
        throw new UnsupportedOperationException();
    }

    public WorkSheetPrivilegeControl getWorkSheetPrivilegeControl() {
        throw new UnsupportedOperationException();
    }

    public void setWorkSheetPrivilegeControl(WorkSheetPrivilegeControl elementCasePrivilegeControl) {
        throw new UnsupportedOperationException();
    }

	/**
	 * Walks every cell. Data set parameters are collected into the caller's map, and each
	 * dictionary is replaced by a static CustomDictionary holding its current entries.
	 */
	public void convertCellElementDictionary(Map params) {
		Iterator iter = cellIterator();
		while(iter.hasNext()) {
			TemplateCellElement ce = (TemplateCellElement)iter.next();
			//收集单元格值中的数据集参数
			ReportParameterHelper.collectValueTableData(ce.getValue(), params);
			//将单元格中的字典转换成纯静态数据
			Dictionary dic = CellUtils.getDictionary(ce);
			if(dic != null) {
				CellUtils.setDictionary(ce, customify(dic));
			}
		}
	}

	/**
	 * The entries are evaluated with a newly created Calculator. Each model and view pair keeps
	 * its position, so models[i] maps to views[i]; a null dictionary yields an empty
	 * CustomDictionary.
	 */
	private CustomDictionary customify(Dictionary dic) {
		List models = new ArrayList();
		List views = new ArrayList();
		if(dic != null) {
			Iterator entryIt = dic.entrys(Calculator.createCalculator());
			while (entryIt.hasNext()) {
				Dictionary.MV mv = (Dictionary.MV)entryIt.next();
				models.add(mv.getModel());
				views.add(mv.getView());
			}
		}
		CustomDictionary cd = new CustomDictionary(models.toArray(), views.toArray());
		return cd;
    }
}
