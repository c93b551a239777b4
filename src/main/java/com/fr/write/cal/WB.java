/*
 * Turns a template sheet that the engine has already expanded into an editable result grid for
 * data entry, and drives the write process over that grid. Template cell references are resolved
 * through sheetEngine into expanded result boxes: database write actions and verifiers run once
 * per box, and the calculator's current cell is moved to that box before each evaluation. Rows or
 * columns are appended by cloning boxes into BCE_Insert cells and relinking their parent sources,
 * and deleted by flagging write cells and hiding their rows or columns. It also finds the
 * uncertain template region for Excel import and replays stashed edits. The engine's box case,
 * calculator current cell and write relation map are state shared by most methods, and direct
 * structural edits inherited from the sheet throw.
 */
package com.fr.write.cal;

import com.fr.base.BaseFormula;
import com.fr.base.CustomConfigManager;
import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.ResultFormula;
import com.fr.base.Utils;
import com.fr.base.present.Present;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.data.Verifier;
import com.fr.data.VerifyItem;
import com.fr.data.VerifyJob;
import com.fr.data.VerifyResult;
import com.fr.data.core.db.exception.ColumnMismatchException;
import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.Widget;
import com.fr.function.SEQ;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.io.importer.ExcelImportUncertainRect;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.plugin.ExtraClassManager;
import com.fr.report.ReportHelper;
import com.fr.report.cell.AbstractWriteCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.DynamicAttrElem;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.PresentValueElem;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.UnSupportCellCaseCreator;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.cell.cellattr.core.attribute.WriteCellElementAttribute;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.core.engine.BoxCellElement;
import com.fr.report.core.engine.BoxElementBlock;
import com.fr.report.core.engine.PositionElement;
import com.fr.report.core.engine.SheetEngine;
import com.fr.report.core.engine.RelationGroup;
import com.fr.report.core.engine.RowAppendStrategy;
import com.fr.report.core.engine.CellRegion;
import com.fr.report.core.engine.AppendStrategy;
import com.fr.report.core.engine.FamilyNode;
import com.fr.report.core.engine.ExpressionScope;
import com.fr.report.core.engine.ColumnAppendStrategy;
import com.fr.report.core.engine.BoxElementSource;
import com.fr.report.core.engine.ReportWriteHost;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.reserve.RelationElem;
import com.fr.report.core.sheet.FamilyMemberAction;
import com.fr.report.core.sheet.FamilyMemberEachAction;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.fun.ReportFitProcessor;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.WriteECReport;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.ReportWriteAttr;
import com.fr.script.Calculator;
import com.fr.script.CalculatorNameSpace;
import com.fr.stable.ActorFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.Constants;
import com.fr.stable.FCloneable;
import com.fr.stable.FormulaProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.collections.map.LongMap;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Expression;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.action.ProcessPercent;
import com.fr.write.AppendRowData;
import com.fr.write.DBWriteAction;
import com.fr.write.DMLReport;
import com.fr.write.WBProvider;
import com.fr.write.WriteException;
import com.fr.write.config.DMLConfig;
import com.fr.write.config.InsertConfig;
import com.fr.write.core.cal.BCE_Insert;
import com.fr.write.core.cal.BCE_WRITE;
import com.fr.write.web.output.DomOptimizer;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 将要执行数据插入的数据对象.
 *
 */
public final class WB extends CalculatableResWorkSheet implements WriteECReport, ReportWriteHost, WBProvider {

    private static final long serialVersionUID = 8353851335987088512L;
    /**
     * Nearly every method dereferences this engine; its box case, calculator and relation map are
     * the state that appends, deletes and checks all read and change.
     */
    private SheetEngine sheetEngine;

    private DomOptimizer domOptimizer = new DomOptimizer();

    // 盒子结果数超过此值时延迟插入
    private static final int MAX_BOXCE_LEN = 100;

    /**
     * Leaves sheetEngine null, so setSE must be called before any method that touches the engine.
     */
    public WB() {
    }

    /**
     * 构造函数
     *
     * @param sheetEngine 执行引擎
     */
    public WB(SheetEngine sheetEngine) {
        this.sheetEngine = sheetEngine;
    }

    /**
     * 获取执行引擎.
     *
     * @return 执行引擎.
     */
    @Override
    public SheetEngine getSE() {
        return this.sheetEngine;
    }


    public void setSE(SheetEngine sheetEngine) {
        this.sheetEngine = sheetEngine;
    }

    public DomOptimizer getDomOptimizer() {
        return domOptimizer;
    }

    public void setDomOptimizer(DomOptimizer domOptimizer) {
        this.domOptimizer = domOptimizer;
    }


    /**
     * 根据输入列, 过滤返回象限内的结果列(包含盒子单元).
     *
     * @param rows 行的数组
     * @return 盒子数组
     */
    private List<BoxCellElement> findBaseBoxCEArray(ColumnRow row, ColumnRow[] rows) {
        // Null or empty reference arrays give a fresh empty list, so callers can loop and count
        // without a null check.
        if (ArrayUtils.isEmpty(rows)) {
            return new ArrayList<BoxCellElement>();
        }

        BoxCellElement anchor = null;

        // A valid row makes its result box the anchor, so each reference resolves relative to that
        // box; otherwise the anchor stays null and resolution is unanchored.
        if (ColumnRow.validate(row)) {
            anchor = (BoxCellElement) getCellElement(row.column, row.row);
        }

        List list = new ArrayList<BoxCellElement>();
        List ll = null;

        // Keeps the longest resolved list, and with equal sizes the earlier reference wins.
        // Example: A1 resolving to 3 boxes and B1 to 5 returns B1's 5 boxes, and that length sets
        // how many write actions or checks run.
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] != null) {
                ll = sheetEngine.resolveBoxColumnRow(rows[i], anchor);
                if (ll.size() > list.size()) {
                    list = ll;
                }
            }
        }

        return list;
    }

    /**
     * 查找模板中不确定的写入域范围
     *
     * @return 不确定的写入域范围
     */
    public ExcelImportUncertainRect findUnCertainWriteExpandRect() {
        // Template cells are split into two candidate pools: cells whose value is a DSColumn, and
        // cells holding plain values.
        Iterator iterator = sheetEngine.getElementCase().cellIterator();
        List<FamilyNode> topDSList = new ArrayList<FamilyNode>();
        List<FamilyNode> topNullList = new ArrayList<FamilyNode>();
        createTopList(iterator, topDSList, topNullList);
        List<FamilyNode> holeFamilyList = new ArrayList<FamilyNode>();
        // The chosen top family becomes the main region; each family displaced while searching is
        // collected in holeFamilyList.
        FamilyNode top = findTopFamilyMember(topDSList, topNullList, holeFamilyList);
        // With no qualifying family the import rectangle is empty.
        if (top == null){
            return new ExcelImportUncertainRect();
        }

        List<CellElement> topList = new ArrayList<CellElement>();
        // Collects the top node and all its descendants' template cells depth-first.
        iteratorSon(sheetEngine.getElementCase(), top, topList);
        CellElement[] topCes = topList.toArray(new CellElement[topList.size()]);
        // The list is reused for hole cells once its contents have been copied into topCes.
        topList.clear();
        int holeSize = holeFamilyList.size();
        for (int i = 0; i < holeSize; i++) {
            // Entries can be null because findTopFamilyMember may add the null result of
            // findFromNullTop.
            if (holeFamilyList.get(i) != null) {
                iteratorSon(sheetEngine.getElementCase(), holeFamilyList.get(i), topList);
            }
        }
        CellElement[] holeCes = topList.toArray(new CellElement[topList.size()]);
        return new ExcelImportUncertainRect(topCes, holeCes);
    }

    /**
     * Data-column families win; plain-value families are searched only when none qualifies, or
     * also as holes when double-direction import is on.
     */
    private FamilyNode findTopFamilyMember(List<FamilyNode> topDSList, List<FamilyNode> topNullList, List<FamilyNode> holeFamilyList) {
        FamilyNode root = null;
        // difList keeps a snapshot of the pool, because the search removes entries from the
        // working list; a chained node is still accepted if it was in either list.
        List<FamilyNode> difList = new ArrayList<FamilyNode>();
        difList.addAll(topDSList);
        root = findFromDSTop(topDSList, difList, holeFamilyList);
        difList.clear();
        difList.addAll(topNullList);
        if (root == null) {
            root = findFromNullTop(topNullList, difList, holeFamilyList);
        } else if (CustomConfigManager.getInstance().isImportDoubleDir()) {
            // With double-direction import on, the best plain-value family is recorded as a hole
            // too, and that entry may be null.
            holeFamilyList.add(findFromNullTop(topNullList, difList, holeFamilyList));
        }
        return root;
    }

    private void createTopList(Iterator iterator, List<FamilyNode> topDSList, List<FamilyNode> topNullList) {
        while(iterator.hasNext()) {
            TemplateCellElement tce = (TemplateCellElement)iterator.next();
            // Empty positions in the iterator are skipped.
            if(tce == null) {
                continue;
            }
            Object value = tce.getValue();
            if(value instanceof DSColumn) {
                createDSTopList((DSColumn)value, tce, topDSList);
            } else {
                createNullTopList(value, tce, topNullList);
            }
        }
    }

    private void createDSTopList(DSColumn dc, CellElement tce, List<FamilyNode> topDSList) {
        // Rejects columns whose grouper divide mode is not accepted, cells without expand
        // attributes, and cells with direction 2, which manageAddData treats as not appendable.
        if(!validDivideMode(dc)) {
            return;
        }
        CellExpandAttr cea = tce.getCellExpandAttr();
        if(cea == null) {
            return;
        }
        if(cea.getDirection() != 2) {
            // The genealogy array is indexed [row][column], the reverse of the CellElement
            // getters' usual order.
            topDSList.add(sheetEngine.getGenealogy()[tce.getRow()][tce.getColumn()]);
        }
    }

    private boolean validDivideMode(DSColumn dc) {
        // Divide mode -1 is always rejected and mode 1 always accepted; mode 0 is accepted only
        // when double-direction import is configured.
        int divideMode = dc.getGrouper().getDivideMode();
        if(divideMode == -1) {
            return false;
        }
        boolean importedDoubleDir = CustomConfigManager.getInstance().isImportDoubleDir() && (divideMode == 0);
        return importedDoubleDir || (divideMode == 1);
    }

    private void createNullTopList(Object value, CellElement tce, List<FamilyNode> topNullList) {
        if(!validImportableValue(value)) {
            return;
        }
        CellExpandAttr cea = tce.getCellExpandAttr();
        if(cea == null) {
            return;
        }
        // Same direction filter as the data-column pool, so both pools hold only cells whose
        // direction is not 2.
        if(cea.getDirection() != 2) {
            topNullList.add(sheetEngine.getGenealogy()[tce.getRow()][tce.getColumn()]);
        }
    }

    /**
     * Null, strings, numbers, images and formulas are accepted; any other value type makes the
     * cell a non-candidate.
     */
    private boolean validImportableValue(Object value) {
        return value == null ||
                value instanceof String ||
                value instanceof Number ||
                value instanceof BufferedImage ||
                value instanceof BaseFormula;
    }

    /**
     * Pops candidates from the front. A node with both next and previous sits mid-chain and is
     * dropped, because its chain is handled from an end. From a chain start it walks forward, from
     * a chain end it walks backward, absorbing nodes still listed with the same data set name; fm
     * ends at the last absorbed node. Example: chain A→B→C, all listed on one data set: popping A
     * absorbs B then C, so fm is C and B, C leave the pool.
     */
    private FamilyNode findFromDSTop(List<FamilyNode> topDSList, List<FamilyNode> difList, List<FamilyNode> holeFamilyList) {
        FamilyNode root = null;
        FamilyNode node = null;
        while (!topDSList.isEmpty()) {
            node = topDSList.get(0);
            topDSList.remove(0);
            String dsName = getDSName4FUCWR(node);
            FamilyNode fm = null;
            if (node.next != null) {
                if (node.previous != null) {
                    continue;
                }
                fm = node;
                while ((node = node.next) != null) {
                    if (isSameFamily(node, dsName, topDSList, difList)) {
                        topDSList.remove(node);
                        fm = node;
                    }
                }
            } else if (node.previous != null) {
                fm = node;
                while ((node = node.previous) != null) {
                    if (isSameFamily(node, dsName, topDSList, difList)) {
                        topDSList.remove(node);
                        fm = node;
                    }
                }
            } else {
                fm = node;
            }
            root = checkFM4FindUnCertainWriteExpandRect(root, fm, holeFamilyList);
        }
        // The root found here can still be rejected by the widget check.
        return checkTopFamilyWidget(root);
    }

    /**
     * When widget checking is configured, a root whose template cell carries no widget is
     * discarded, so the search falls back to the plain-value pool.
     */
    private FamilyNode checkTopFamilyWidget(FamilyNode root) {
        if(CustomConfigManager.getInstance().isCheckWidget() && root != null) {
            int topCol = root.position.getColumn();
            int topRow = root.position.getRow();
            TemplateElementCase elementCase = sheetEngine.getElementCase();
            TemplateCellElement topTCE = elementCase.getTemplateCellElement(topCol, topRow);
            Widget widget = topTCE.getWidget();
            if(widget == null) {
                return null;
            }
        }
        return root;
    }

    /**
     * Same chain walk as findFromDSTop, but any listed node joins the chain regardless of data
     * set.
     */
    private FamilyNode findFromNullTop(List<FamilyNode> topNullList, List<FamilyNode> difList, List<FamilyNode> holeFamilyList) {
        FamilyNode root;
        root =null;
        FamilyNode node = null;
        while (!topNullList.isEmpty()) {
            node = topNullList.get(0);
            topNullList.remove(0);
            FamilyNode fm = null;
            if (node.next != null) {
                if (node.previous != null) {
                    continue;
                }
                fm = node;
                while ((node = node.next) != null) {
                    if(topNullList.contains(node) || difList.contains(node)) {
                        topNullList.remove(node);
                        fm = node;
                    }
                }
            } else if (node.previous != null) {
                fm = node;
                while ((node = node.previous) != null) {
                    if(topNullList.contains(node) || difList.contains(node)) {
                        topNullList.remove(node);
                        fm = node;
                    }
                }
            } else {
                fm = node;
            }
            root = checkFM4FindUnCertainWriteExpandRect(root, fm,holeFamilyList);
        }
        return root;
    }

    /**
     * Membership is tested first, so getDSName4FUCWR is reached only for nodes from the
     * data-column lists, whose cells hold DSColumn values.
     */
    private boolean isSameFamily(FamilyNode topNode, String dsNameStarted, List<FamilyNode> topDSList, List<FamilyNode> difList){
        return (topDSList.contains(topNode) || difList.contains(topNode))
                && ComparatorUtils.equals(getDSName4FUCWR(topNode), dsNameStarted);
    }

    /**
     * Keeps the candidate lowest on the sheet, breaking row ties by the rightmost column, and
     * pushes the displaced root into holes. Example: root at row 2 and fm at row 5 makes fm the
     * root and lists the old one as a hole; a candidate above or left of the root is dropped
     * without being listed.
     */
    private FamilyNode checkFM4FindUnCertainWriteExpandRect(FamilyNode root, FamilyNode fm, List<FamilyNode> holeFamilyList) {
        if (root == null) {
            root = fm;
        } else if (root.position.getRow() < fm.position.getRow()) {
            holeFamilyList.add(root);
            root = fm;
        } else if (root.position.getRow() == fm.position.getRow() && root.position.getColumn() < fm.position.getColumn()) {
            holeFamilyList.add(root);
            root = fm;
        }
        return root;
    }

    /**
     * Sums the result box counts of every son source under the block at [row][col]; no sons or no
     * results gives 0.
     */
    public int getBoxExpandSize(int col, int row) {
        BoxElementBlock BEB =sheetEngine.getBe_beb_2D()[row][col];
        BoxElement[] sonBoxElements = BEB.getSonBoxElement();
        BoxElementSource BE;
        int expandSize = 0;
        if (sonBoxElements != null) {
            for (int i = 0; i < sonBoxElements.length; i++) {
                BE = (BoxElementSource) sonBoxElements[i];
                List results = BE.getResultBoxCE();
                if (results != null) {
                    expandSize += results.size();
                }
            }
        }

        return expandSize;
    }

    /**
     * Counts in a direction chosen by bcol; any exception, such as an out-of-range index, yields
     * -1.
     */
    public int getBoxExpandSize(int col, int row,boolean bcol) {
        try {
            BoxElementBlock BEB =sheetEngine.getBe_beb_2D()[row][col];
            BoxElement[] sonBoxElements = BEB.getSonBoxElement();
            boolean dircol= (BEB.getCellExpandAttr()).getDirection()==0;
            // True when bcol agrees with the block's direction: bcol with direction 0, or !bcol
            // with any other direction. Then the first son with a result list gives the count;
            // otherwise the number of son sources is returned.
            dircol = (bcol && dircol) || (!bcol && !dircol );
            if (sonBoxElements == null) return 0;
            if (dircol ) {
                for (int i = 0; i < sonBoxElements.length; i++) {
                    BoxElementSource BE = (BoxElementSource) sonBoxElements[i];
                    List results = BE.getResultBoxCE();
                    if (results != null) {
                        return  results.size();
                    }
                }
                return 0;
            }
            else {
                if (sonBoxElements.length>0)
                    return sonBoxElements.length;
                else return 0;
            }
        }catch (Exception ex){
            return -1;
        }
    }

    /**
     * 获得结果的col cor.
     */
    public ColumnRow getResultColumnRow(ColumnRow row) {
        // A null argument yields (-1, -1).
        if (row == null) {
            return ColumnRow.valueOf(-1, -1);
        }
        SheetEngine.BoxCase boxCase = sheetEngine.getBoxCase();

        // Finds the last result row and column produced from the template position just before the
        // given one and returns the slot after it. Example: rowIndexArray [0,0,1,1,2] with row.row
        // 2 finds value 1 last at index 3, giving result row 4; an absent value gives -1 + 1 = 0.
        int i = ArrayUtils.lastIndexOf(boxCase.getRowIndexArray(), row.row - 1);
        int j = ArrayUtils.lastIndexOf(boxCase.getColumnIndexArray(), row.column - 1);

        return ColumnRow.valueOf(j + 1, i + 1);
    }

    /**
     * 列.
     * @param ParamColumn 参数列
     * @return 列
     */
    public int get_oi_column(int ParamColumn) {
        return sheetEngine.getBoxCase().getOriginalColumn(ParamColumn);
    }

    /**
     * 行.
     *
     * @param ParamRow 行
     * @return 行
     */
    public int get_oi_row(int ParamRow) {
        return sheetEngine.getBoxCase().getOriginalRow(ParamRow);
    }

    /**
     * 获得模板结构
     * @return 模板结构
     */
    public TemplateElementCase getElementCase() {
        return sheetEngine.getElementCase();
    }

    /**
     * Casts the template cell value to DSColumn, so it throws for any node whose cell does not
     * hold a data column.
     */
    private String getDSName4FUCWR(FamilyNode fm) {
        return ((DSColumn)(sheetEngine.getElementCase().
                getTemplateCellElement(fm.position.getColumn(), fm.position.getRow()).getValue())).getDSName();
    }

    /**
     * Pre-order walk: the node's own cell is added before its children, and null children are
     * skipped.
     */
    private void iteratorSon(TemplateElementCase tec, FamilyNode fm, List<CellElement> topList) {
        topList.add(tec.getTemplateCellElement(fm.position.getColumn(), fm.position.getRow()));
        List children = fm.children;
        if (children != null && !children.isEmpty()) {
            int size = children.size();
            for (int i = 0; i < size; i++) {
                FamilyNode familyNode = (FamilyNode) children.get(i);
                if (familyNode != null) {
                    iteratorSon(tec, familyNode, topList);
                }
            }
        }
    }

    /**
     * 对每个结果单元格执行一次写入动作.
     *
     * @return 执行的次数
     */
    public int setCurrentColumnRow(ColumnRow[] rows, ColumnRow row, Calculator calculator, DBWriteAction dbWriteAction, int size)
            throws Exception {
        // Resolves the target boxes, then runs the write action once per box, in resolve order,
        // under a name space layered on the engine calculator. The returned count is the number of
        // boxes left after deleted rows are filtered.
        ProcessPercent pp = null;
        List ll = findBaseBoxCEArray(row, rows);
        CalculatorNameSpace nameSpace = new CalculatorNameSpace(sheetEngine.calculator);
        calculator.pushNameSpace(nameSpace);
        DMLConfig dmlConfig = (DMLConfig)calculator.getAttribute(DMLConfig.KEY);
        boolean isInsertConfig = dmlConfig instanceof InsertConfig;
        pp = (ProcessPercent) calculator.getAttribute(ProcessPercent.PERCENT_TAG);
        // The progress total is set before deleted rows are filtered, so it can exceed the number
        // of runs.
        ProcessPercent.setProgress(pp, (short) 3, true, ll.size());
        for (Iterator<BoxCellElement> itr = ll.iterator(); itr.hasNext();) {
            BoxCellElement filterCE = itr.next();
            if (!(filterCE instanceof WriteCellElement)) {
                continue;
            }
            // For insert configurations, rows already flagged deleted are removed from the list,
            // so they are neither counted nor written.
            if(isInsertConfig && (((WriteCellElement) filterCE).isDel())){
                itr.remove();
            }
        }

        int xj = ll.size();
        if(dmlConfig != null){
            // The DML config learns the real number of runs before the first one starts.
            dmlConfig.setTotalTimes(xj);
        }
        for (int i = 0; i < xj; i++) {
            runEachAction(rows, row, calculator, dbWriteAction, size, ll, pp, i);
        }
        calculator.removeNameSpace(nameSpace);
        return ll.size();
    }

    /**
     * Both the engine calculator and the caller's calculator are pointed at the current result
     * cell, so relative references in the write action resolve against that row.
     */
    private void runEachAction(ColumnRow[] rows, ColumnRow row, Calculator calculator, DBWriteAction dbWriteAction, int size, List<BoxCellElement> ll, ProcessPercent pp, int i) throws Exception {
        ProcessPercent.setProgress(pp, (short) 3, false, i);
        BoxCellElement cur = (BoxCellElement) ll.get(i);
        ColumnRow cur_cf = ColumnRow.valueOf(cur.getColumn(), cur.getRow());
        sheetEngine.calculator.setCurrentFromColumnRow(cur_cf);
        calculator.setCurrentFromColumnRow(cur_cf);
        try {
            // Dynamic actions get per-row state variables via classJobRun; static actions run with
            // the index alone.
            if (dbWriteAction.isDynamic()) {
                classJobRun(rows, row, calculator, cur, i, dbWriteAction, size);
            } else
                dbWriteAction.run(i, calculator, size);
        } catch (ColumnMismatchException e) {
            // The exception message is the localization key followed by a template position. The
            // key is stripped, the position is mapped to result boxes, and when exactly one box
            // matches the exception is rethrown naming that result cell; otherwise the original is
            // rethrown.
            ColumnRow colunmRow = ColumnRow.valueOf(e.getMessage().replace("FR-Engine-Write_Column_Type_Mismatch", ""));
            List<BoxCellElement> mismatch = sheetEngine.resolveColumnRowByDefaultLocation(colunmRow);
            if (mismatch.size() == 1) {
                throw new ColumnMismatchException(Inter.getLocText("FR-Engine-Write_Column_Type_Mismatch") + ColumnRow.valueOf(mismatch.get(0).getColumn(), mismatch.get(0).getRow()));
            } else {
                throw e;
            }
        }
        // The current cell is cleared only after a run that does not throw.
        calculator.setCurrentFromColumnRow(null);
        sheetEngine.calculator.setCurrentFromColumnRow(null);
    }

    /**
     * Builds a per-row name space: RECORD_ISDELETED for the current cell, and for each reference a
     * state code keyed by its state description, plus the list of resolved cell names. A reference
     * with fewer than i+1 resolved boxes is skipped and adds no entry.
     */
    private void classJobRun(ColumnRow[] rows, ColumnRow row, Calculator calculator, BoxCellElement cur, int i, DBWriteAction wa, int size) throws Exception {
        Map dynamicColumnColumnRowMap = new HashMap();
        List list = new ArrayList();
        BoxCellElement anchor = null;
        if (ColumnRow.validate(row)) {
            anchor = (BoxCellElement) getCellElement(row.column, row.row);
        }

        int ss = 0;
        boolean isDel = false;
        // The deleted flag comes from the current cell and is applied to every reference's state
        // in this row.
        if (cur instanceof WriteCellElement) {
            isDel = ((WriteCellElement) cur).isDel();
            dynamicColumnColumnRowMap.put("RECORD_ISDELETED", isDel);
        }

        for (int j = 0; j < rows.length; j++) {
            ss = 0;
            if (rows[j] != null) {
                List l = sheetEngine.resolveBoxColumnRow(rows[j], anchor);
                if (l.size() <= i) {
                    continue;
                }
                list.add(ColumnRow.valueOf(((BoxCellElement) l.get(i)).getColumn(), ((BoxCellElement) l.get(i)).getRow()).toString());
                // Only BCE_WRITE boxes can get a non-zero state; other boxes report 0.
                if(l.get(i) instanceof BCE_WRITE){
                    ss = getValueState(i, l, isDel, ss);
                }
                dynamicColumnColumnRowMap.put(rows[j].stateDescription(), ss);
            }
        }

        ParameterMapNameSpace nameSpace = ParameterMapNameSpace.create(dynamicColumnColumnRowMap);

        calculator.pushNameSpace(nameSpace);
        // Resolved positions are handed to the action as strings under the verify job's cell-name
        // tag.
        calculator.setAttribute(VerifyJob.CR_NAME_TAG, list.toArray(new String[list.size()]));
        wa.run(i, calculator, size);
        calculator.removeNameSpace(nameSpace);
    }

    /**
     * The parameter named size is really the index into l. Precedence: deleted 3, inserted (a
     * BCE_Insert) 1, value changed 2, otherwise the incoming 0. Example: an inserted row that is
     * also deleted reports 3.
     */
    private int getValueState(int size, List<BoxCellElement> l, boolean isDel, int ss) {
        BCE_WRITE bce_write = (BCE_WRITE) l.get(size);
        if(isDel){
            ss = 3;
        } else if(l.get(size) instanceof BCE_Insert){
            ss = 1;
        } else if(valueChanged(bce_write)){
            ss = 2;
        }
        return ss;
    }

    private boolean valueChanged(BCE_WRITE bce_write) {
        if(bce_write.getOriValue() == null){
            return bce_write.getValue() != null;   //oriValue为null表示该单元格是新插入的而非从数据库查询的，这里应该是改变的
        }
        if(ComparatorUtils.equals(Object.class.getName(), bce_write.getOriValue().getClass().getName())){
            return false;                          //oriValue的type是Object说明该单元格原本在数据库中是空值，也应当视作未改变
        }
        return !ComparatorUtils.equals(bce_write.getValue(), bce_write.getOriValue());  //其它情况则看数据有没有变化
    }

    /**
     * For each base box, resolves every reference relative to that box and records a position only
     * when exactly one box matches; null references or ambiguous matches give null in that slot.
     */
    public List getExtendedColumnRowList(ColumnRow[] rows, ColumnRow row) {
        List list = findBaseBoxCEArray(row, rows);

        List ret = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            BoxCellElement cur = (BoxCellElement) list.get(i);
            if (cur == null) {
                // The engine calculator's current cell follows each base box and is left on the
                // last one afterwards.
                sheetEngine.calculator.setCurrentFromColumnRow(null);
            } else {
                sheetEngine.calculator.setCurrentFromColumnRow(ColumnRow.valueOf(cur.getColumn(), cur.getRow()));
            }
            ColumnRow[] crr = new ColumnRow[rows.length];
            for (int j = 0; j < rows.length; j++) {
                if (rows[j] == null) {
                    crr[j] = null;
                    continue;
                }

                List ll = sheetEngine.resolveBoxColumnRow(rows[j], cur);
                if (ll.size() != 1) {
                    crr[j] = null;
                } else {
                    crr[j] = ColumnRow.valueOf(((BoxCellElement) ll.get(0)).getColumn(), ((BoxCellElement) ll.get(0)).getRow());
                }
            }

            ret.add(crr);
        }

        return ret;
    }

    /**
     * 属性目标
     *
     * @param attr 属性
     * @return 属性
     */
    public <T> T getAttributeTarget(String attr) {
        // Throws ClassCastException if the engine's template report is not a WorkSheet.
        return ((WorkSheet) sheetEngine.getTplReport()).getAttributeTarget(attr);
    }

    /**
     * 校验结果.
     *
     * @return 结果.
     */
    public VerifyResult[] checkVerifiers() {
        // Templates that are not WorkSheets, or that have no write attribute or no verifiers,
        // produce an empty result array.
        if (!(sheetEngine.getTplReport() instanceof WorkSheet)) {
            return new VerifyResult[0];
        }

        ReportWriteAttr writeAttr_ofType = (ReportWriteAttr) ((WorkSheet) sheetEngine.getTplReport()).getAttributeTarget("ReportWriteAttr");
        if (writeAttr_ofType == null || writeAttr_ofType.getVerifierCount() == 0) {
            return new VerifyResult[0];
        }

        List ret = new ArrayList();

        // A fresh expression scope stays pushed on the engine calculator for the whole check and
        // is removed afterwards.
        ExpressionScope baseScope = ExpressionScope.create();
        sheetEngine.calculator.pushNameSpace(baseScope);
        checkAllVerifiers(writeAttr_ofType, ret);
        sheetEngine.calculator.removeNameSpace(baseScope);

        return (VerifyResult[]) ret.toArray(new VerifyResult[ret.size()]);
    }

    /**
     * Built-in verifiers are checked item by item against result boxes. Custom verifiers run on a
     * new calculator that exposes this sheet under DMLReport.KEY and the result list under
     * Verifier.KEY, so they can append their own results; their exceptions are logged and do not
     * stop later verifiers.
     */
    private void checkAllVerifiers(ReportWriteAttr writeAttr_ofType, List ret) {
        ProcessPercent pp = (ProcessPercent) sheetEngine.calculator.getAttribute(ProcessPercent.PERCENT_TAG);
        ProcessPercent.setProgress(pp, (short) 2, true, writeAttr_ofType.getVerifierCount());
        int sumt = writeAttr_ofType.getVerifierCount();
        for (int i = 0; i < sumt; i++) {
            ProcessPercent.setProgress(pp, (short) 2, false, i);
            Verifier verify = writeAttr_ofType.getVerifier(i);
            if (verify.isBuiltInVerify()) {
                int c = verify.getVerifyItemsCount();
                for (int j = 0; j < c; j++) {
                    checkBuildInValueVerifier(verify.getVerifyItem(j), ret);
                }
            } else {
                try {
                    Calculator cal = Calculator.createCalculator();
                    cal.setAttribute(DMLReport.KEY, this);
                    cal.setAttribute(Verifier.KEY, ret);
                    verify.execute(cal);
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage());
                }
            }
        }
    }

    /*
     * 检查内建校验规则
     */
    private void checkBuildInValueVerifier(VerifyItem item, List ret) {

        FormulaProvider formula = item.getFormula();
        // An item without a formula produces no result.
        if (formula == null) {
            return;
        }

        // 计算对象范围
        final List ll = findBaseBoxCEArray(null, formula.getRelatedColumnRows());
        // With no related cells, a null entry is added so the formula is still evaluated once with
        // no current cell.
        if (ll.isEmpty()) {
            ll.add(null);
        }

        ProcessPercent pp = (ProcessPercent) sheetEngine.calculator.getAttribute(ProcessPercent.PERCENT_TAG);
        ProcessPercent.setProgress(pp, (short) 3, true, ll.size());
        for (int i = 0; i < ll.size(); i++) {

            ProcessPercent.setProgress(pp, (short) 3, false, i);

            BoxCellElement cur = (BoxCellElement) ll.get(i);

            // Deleted rows are not checked; the cast assumes every resolved box is a write cell.
            if (cur != null && ((WriteCellElement) cur).isDel()) {
                continue;
            }

            // 改变列行状态
            if (cur == null) {
                sheetEngine.calculator.setCurrentFromColumnRow(null);
            } else {
                sheetEngine.calculator.setCurrentFromColumnRow(ColumnRow.valueOf(cur.getColumn(), cur.getRow()));
            }

            // Each evaluation gets a fresh result, which is kept unless an identical message and
            // cell set is already recorded.
            VerifyResult res = item.createVerifyResult();
            doVerify(item, res);
            if (!need2Skip(ret, res)) {
                ret.add(res);
            }
        }
    }

    /**
     * Linear scan over earlier results, so n results cost about n²/2 comparisons.
     */
    private boolean need2Skip(List ret, VerifyResult res) {
        boolean skip = false;
        Iterator matches = ret.iterator();
        while (matches.hasNext()) {
            VerifyResult compare = (VerifyResult) matches.next();
            if (ComparatorUtils.equals(res.getMessage(), compare.getMessage()) && ComparatorUtils.equals(res.getColumnRows(), compare.getColumnRows())) {
                skip = true;
                break;
            }
        }
        return skip;
    }

    /**
     * FALSE yields ERROR with the evaluated message and cross-sheet cells, TRUE yields SUCCESS, an
     * FArray is judged element by element, and any other value, such as null or a number, yields
     * WARNING.
     */
    private void doVerify(VerifyItem item, VerifyResult res) {

        try {
            String content = res.getFormula().getPureContent();
            res.setColumnRows(getRelatedColumnRowNames(content));

            Object ob = sheetEngine.calculator.evalValue(content);
            if (ComparatorUtils.equals(Boolean.FALSE, ob)) {
                res.setType(Verifier.Status.ERROR);
                res.setMessage(evalMsg(item.getMessage()));
                res.setSheetColumnRowMap(getRelatedSheetColumnRowNames(content));
            } else if (ComparatorUtils.equals(Boolean.TRUE, ob)) {
                res.setType(Verifier.Status.SUCCESS);
            } else if (ob instanceof FArray) {
                dealWithFArray(res, content, (FArray) ob);
            } else {
                res.setType(Verifier.Status.WARNING);
            }
        } catch (UtilEvalError err) {
            res.setType(Verifier.Status.WARNING);
            String msg = evalMsg(item.getMessage());
            res.setMessage(msg + "  Parse Error: " + err.getMessage());
            FRContext.getLogger().error(msg + "  Parse Error: " + err.getMessage(), err);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Starts as SUCCESS and turns to ERROR at the first element that is not Boolean.TRUE. Example:
     * [TRUE, FALSE, TRUE] is an error, while an empty array stays a success.
     */
    private void dealWithFArray(VerifyResult res, String content, FArray ob) throws Exception {

        FArray fa = ob;

        res.setType(Verifier.Status.SUCCESS);

        for (int i = 0; i < fa.length(); i++) {
            if (!ComparatorUtils.equals(Boolean.TRUE, fa.elementAt(i))) {
                res.setType(Verifier.Status.ERROR);
                res.setSheetColumnRowMap(getRelatedSheetColumnRowNames(content));
                break;
            }
        }
    }

    /**
     * A null message gives an empty string.
     */
    private String evalMsg(String content) {
        if (content == null) {
            return "";
        }
        // Text that StableUtils.canBeFormula rejects is wrapped in quotes, so evaluation returns
        // it as a string literal rather than parsing it. Example: Amount too large becomes "Amount
        // too large" and evaluates back to the text.
        if (!StableUtils.canBeFormula(content)) {
            content = "\"" + content + "\"";
        }
        try {
            Object o = sheetEngine.calculator.evalValue(content);
            return GeneralUtils.objectToString(o);
        } catch (UtilEvalError e) {
            FRLogger.getLogger().error(e.getMessage(), e);

        }
        // On an evaluation error the content is returned as passed to the evaluator, including any
        // added quotes.
        return content;
    }

    /**
     * Every cell range in the formula is resolved to result boxes, and the positions are
     * deduplicated through a HashSet, so the array order is unspecified.
     */
    public String[] getRelatedColumnRowNames(String content) throws Exception {
        Set mm = new HashSet();

        ColumnRowRange[] rgs = Calculator.relatedColumnRowRangeArray(content);
        for (int i = 0, size = rgs.length; i < size; i++) {
            List chooses = sheetEngine.resolveColumnRowRange(rgs[i]);
            int len = chooses.size();
            for (int j = 0; j < len; j++) {
                mm.add((ColumnRow.valueOf(((BoxCellElement) chooses.get(j)).getColumn(), ((BoxCellElement) chooses.get(j)).getRow()).toString()));
            }
        }

        return (String[]) mm.toArray(new String[mm.size()]);
    }

    /*
     * 跨Sheet相关
     */
    private Map getRelatedSheetColumnRowNames(String content) throws Exception {
        // Blank content or an unparseable expression yields null rather than an empty map.
        if (StringUtils.isBlank(content)) {
            return null;
        }

        Set mm = new HashSet();
        List tempDup = new ArrayList(4);

        Expression exp = sheetEngine.calculator.parse(content);
        if (exp == null) {
            return null;
        }

        // Collects every sheet-qualified interval literal in the expression into tempDup.
        exp.trav4HuntSIL(tempDup);

        Map ret = new HashMap();
        for (int i = 0, size = tempDup.size(); i < size; i++) {
            SheetIntervalLiteral temp = (SheetIntervalLiteral) tempDup.get(i);
            // Literals that resolve to no boxes are skipped, so their sheet may have no entry.
            BoxCellElement chooses[] = (BoxCellElement[]) sheetEngine.resolveIntervalLiteral(sheetEngine.getSheetSequenceExecutor(), temp.getSheetAtom(), temp.getSheetName());
            if (chooses == null) {
                continue;
            }
            int index = getReportIndexBySheetName(temp.getSheetName());
            // Results are grouped by sheet index; several literals on one sheet merge into the
            // same set of positions.
            mm = (Set) ret.get(new Integer(index));
            if (mm == null) {
                mm = new HashSet();
                ret.put(new Integer(index), mm);
            }
            for (int j = 0, len = chooses.length; j < len; j++) {
                mm.add(ColumnRow.valueOf(chooses[j].getColumn(), chooses[j].getRow()));
            }
        }

        return ret;
    }

    /**
     * 根据单元格上的插入行/删除行按钮获得其关联的单元格.
     *
     * @param colrow 当前单元格
     * @return 关联的单元格,找不到则返回null
     */
    public ColumnRow getRelativeColumnRow(ColumnRow colrow) {
        // A cell with no result box yields null.
        BoxCellElement cur = sheetEngine.getBoxCase().getBox(colrow.getRow(), colrow.getColumn());
        if (cur == null) {
            return null;
        }
        // The calculator's current cell is moved to the clicked box so the button's fix cell
        // resolves relative to it; it is not reset afterwards.
        sheetEngine.calculator.setCurrentFromColumnRow(ColumnRow.valueOf(cur.getColumn(), cur.getRow()));

        // The template cell's widget takes precedence; the write cell's own widget is used only
        // when the template has none.
        Widget wgt = cur.getBeFrom().get_ce_from().getWidget();
        if (wgt == null && cur instanceof AbstractWriteCellElement) {
            wgt = ((AbstractWriteCellElement)cur).getWidget();
        }
        ColumnRow candidate = null;
        boolean isAppend = false;
        if (wgt instanceof AppendRowButton) {
            candidate = ((AppendRowButton) wgt).getFixCell();
            isAppend = true;
        } else if (wgt instanceof DeleteRowButton) {
            candidate = ((DeleteRowButton) wgt).getFixCell();
        } else {
            candidate = null;
        }
        ColumnRow ret = null;

        if (candidate == null) { //在模板中找不到已知的或者未被删除的选框单元格
            return null;
        }
        List selected = sheetEngine.resolveBoxColumnRow(candidate, cur);
        if (selected.size() < 1 || selected.get(0) == null) {
            return null;
        }

        // Scans from the last match backwards for a cell not flagged deleted. For append buttons,
        // index 0 is taken even if deleted, so appending still works when every row is deleted.
        // Example: matches [row5 deleted, row6, row7 deleted] return row6; with all deleted, a
        // delete button gives null.
        for (int i = selected.size() - 1; i >= 0; i--) {
            if (!((WriteCellElement) selected.get(i)).isDel() || isAppend && i == 0) {
                ret = ColumnRow.valueOf(((BoxCellElement) selected.get(i)).getColumn(), ((BoxCellElement) selected.get(i)).getRow());

                break;
            }
        }
        return ret;
    }

    /**
     * 向左或向上追溯得到祖先单元格
     * @param base 当前单元格
     * @return 祖先单元格, 无可追溯时返回base
     * @throws Exception 单元格不存在
     */
    private ColumnRow getAncestorsColumnRow(ColumnRow base) throws Exception {

        // A position with no result box throws WriteException.
        BoxCellElement boxCE = sheetEngine.getBoxCase().getBox(base.row, base.column);

        if (boxCE == null) {
            throw new WriteException(base + Inter.getLocText("FR-Base_Not_exist"));
        }
        BoxElementSource src = boxCE.getBeFrom();
        ColumnRow ancestorsColumnRow;
        // The left chain is followed unless the template direction is 1; otherwise the up chain
        // unless the direction is 0; with neither parent the base itself is returned.
        if (src.getLeftPE() != null && (src.get_ce_from().getCellExpandAttr().getDirection() != 1)) {
            ancestorsColumnRow = getColumnRowLeft(base,src);
        }else if(src.getUpPE() != null && (src.get_ce_from().getCellExpandAttr().getDirection()!=0)){
            ancestorsColumnRow = getColumnRowUp(base, src);
        } else{
            return base;
        }

        return ancestorsColumnRow;
    }

    /**
     * Walks up through parents. BoxElementSource links are passed through without changing
     * position, so the result is the topmost box reached, or base when the chain has no boxes.
     */
    private ColumnRow getColumnRowUp(ColumnRow base, BoxElementSource src) {
        ColumnRow ancestorsColumnRow;
        int col = base.getColumn();
        int row = base.getRow();
        PositionElement pe = src.getUpPE();

        while (pe != null) {
            if (pe instanceof BoxCellElement) {
                col = ((BoxCellElement) pe).getColumn();
                row = ((BoxCellElement) pe).getRow();
                pe = ((BoxCellElement) pe).getBeFrom().getUpPE();
            } else if (pe instanceof BoxElementSource) {
                pe = pe.getUpPE();
            }
        }

        ancestorsColumnRow = ColumnRow.valueOf(col, row);
        return ancestorsColumnRow;
    }

    /**
     * Like getColumnRowUp, but the walk stops before a box whose template groups data with a
     * FunctionGrouper in divide mode 0, so that box and those above it are not reached.
     */
    private ColumnRow getColumnRowLeft(ColumnRow base, BoxElementSource src) {
        ColumnRow ancestorsColumnRow;
        int col = base.getColumn();
        int row = base.getRow();
        PositionElement pe = src.getLeftPE();

        while (pe != null && !isCurrentCEGroupMode(pe)) {
            if (pe instanceof BoxCellElement) {
                col = ((BoxCellElement) pe).getColumn();
                row = ((BoxCellElement) pe).getRow();
                pe = ((BoxCellElement) pe).getBeFrom().getLeftPE();
            } else if (pe instanceof BoxElementSource) {
                pe = pe.getLeftPE();
            }
        }

        ancestorsColumnRow = ColumnRow.valueOf(col, row);
        return ancestorsColumnRow;
    }

    /**
     * Casts the element to BoxCellElement; a template with no source cell, or any value other than
     * such a grouped DSColumn, gives false.
     */
    private boolean isCurrentCEGroupMode(PositionElement element) {
        TemplateCellElement te = ((BoxCellElement) element).getBeFrom().get_ce_from();
        if(te == null){
            return false;
        }
        Object value = te.getValue();
        if(value instanceof DSColumn){
            RecordGrouper grouper = ((DSColumn) value).getGrouper();
            if(grouper instanceof FunctionGrouper){
                return  grouper.getDivideMode() == 0;
            }
        }
        return false;
    }

    /**
     * insert/acturate
     *
     * @param base     当前单元格
     * @param isAbove  是否是上方(针对扩展箭头是向下的)
     * @param cnt      插入的行数
     * @param isRelate 是否插入关联Sheet
     * @param interrupt 遇到相对sheet时停止
     * @return 插入List
     * @throws WriteException 不能插入行
     */
    public AppendRowData simpleAppendData(ColumnRow base, boolean isAbove, int cnt, boolean isRelate,boolean interrupt) throws WriteException {
        // A count of zero or less appends nothing and returns null.
        if (cnt <= 0) {
            return null;
        }
        ColumnRow ancestorsColumnRow = null;
        try{
            // Lookup failures are swallowed, leaving the ancestor null, which manageAddData turns
            // into a null return.
            ancestorsColumnRow = getAncestorsColumnRow(base);
        }catch (Exception e){
        }
        AppendRowData insertList =  manageAddData(ancestorsColumnRow, isAbove, cnt,isRelate,interrupt);
        if (insertList == null) {
            return null;
        }
        insertList.setAppendCell(ancestorsColumnRow);
        return insertList;
    }

    /**
     * 执行insert/acturate.
     *
     * @param base     当前单元格
     * @param isAbove  是否是上方(针对扩展箭头是向下的)
     * @param cnt      插入的行数
     * @param isRelate 遇到相对sheet时停止
     * @return 插入List
     * @throws WriteException 不能插入行
     */
    public AppendRowData appendData(ColumnRow base, boolean isAbove, int cnt, boolean isRelate) throws WriteException {
        if (cnt <= 0) {
            return null;
        }
        ColumnRow parent = getRelativeColumnRow(base);
        // The caller's isRelate flag is passed as the interrupt flag, while collecting boxes to
        // the right of the row is switched off.
        AppendRowData insertList = manageAddData(parent, isAbove, cnt, false,isRelate);
        if (insertList == null) {
            return null;
        }
        insertList.setAppendCell(parent);
        return insertList;
    }

    private AppendRowData manageAddData(ColumnRow parent, boolean isAbove, int cnt, boolean isRelate,boolean interruptRelativeSheet) throws WriteException {

        // A null parent appends nothing.
        if(parent==null) return null;

        int col = parent.column;
        int row = parent.row;

        BoxCellElement parentCE = sheetEngine.getBoxCase().getBox(row, col);
        if (parentCE == null) {
            throw new WriteException(parent + Inter.getLocText("FR-Base_Not_exist"));
        }
        CellElement templateCE = parentCE.getBeFrom().get_ce_from();
        CellExpandAttr cellExpandAttr = templateCE.getCellExpandAttr();
        //不可插行
        if (cellExpandAttr == null || cellExpandAttr.getDirection() == 2) {
            throw new WriteException(parent + Inter.getLocText("FR-Base_Not_Appendable"));  //存在不允许插入行的单元格
        } else {
            List fBe_rect_list = new ArrayList();
            List fAf_rect_list = new ArrayList();
            List fBase_box_list = new ArrayList();
            // Gathers the parent box and each family's last member, recursively, into three
            // parallel lists: the boxes, their template regions and their result regions.
            coSonBoxRegion(parentCE, fBase_box_list, fBe_rect_list, fAf_rect_list,true);
            if (isRelate) {
                // When related cells are requested, cells right of the last box on its row are
                // added as well.
                modifyBaseBoxList(fBase_box_list, fBe_rect_list, fAf_rect_list, parent);
            }

            if (fBase_box_list.isEmpty()) {
                throw new WriteException(Inter.getLocText("FR-Engine-No_Element_Need_Append") + parent);
            }
            return manageAddDataByBoxes(cellExpandAttr, fBe_rect_list, fAf_rect_list, fBase_box_list, isAbove, cnt, isRelate, parentCE, interruptRelativeSheet);
        }
    }

    /**
     * Direction 0 appends with RowAppendStrategy and direction 1 with ColumnAppendStrategy;
     * manageAddData has already rejected a null attribute and direction 2.
     */
    private AppendRowData manageAddDataByBoxes(CellExpandAttr cellExpandAttr, List fBe_rect_list,List fAf_rect_list, List fBase_box_list, boolean isAbove, int cnt, boolean isRelate, BoxCellElement parentCE, boolean interruptRelativeSheet) {
        ColumnRow newAppendCell = null;
        AppendRowData insertList = null;
        switch (cellExpandAttr.getDirection()) {
            case 0: {
                    insertList = app(fBe_rect_list, fAf_rect_list, fBase_box_list, new RowAppendStrategy(isAbove, cnt,sheetEngine));
                    newAppendCell = insertList.getAppendCell();

                break;
            }
            case 1: {
                    insertList = app(fBe_rect_list, fAf_rect_list, fBase_box_list, new ColumnAppendStrategy(isAbove, cnt,sheetEngine));
                    newAppendCell = insertList.getAppendCell();

                break;
            }
            default:
                break;
        }

        if(!interruptRelativeSheet) {//不中断跨表向下执行
            // Cross-sheet relations are captured before afterAppend clears and rebuilds the
            // relation map, since otherwise they would be lost.
            final Map before = storeRelativeSheet();
            afterAppend(before, isRelate);
        }

        // The present format is applied only after relayout, so the new cell is looked up at its
        // final position.
        dealWithPresent(newAppendCell, parentCE);
        insertList.setDirector(cellExpandAttr.getDirection());

        return insertList;
    }

    /*
     * 把最后一个盒子右侧、扩展方向与父格不冲突的单元格也加入插入集合。
     */
    private void modifyBaseBoxList(List fBase_box_list, List fBe_rect_list, List fAf_rect_list, ColumnRow parent) {
        // With no boxes there is no row to extend.
        if (fBase_box_list.isEmpty()) {
            return;
        }
        CellElement last = (CellElement) fBase_box_list.get(fBase_box_list.size() - 1);

        // Direction 1 on the parent means the extension skips cells with direction 0, and the
        // reverse otherwise.
        boolean extendRight = getCellElement(parent.column, parent.row).getCellExpandAttr().getDirection() == 1;
        int i = last.getColumn() + 1, ii = sheetEngine.getBoxCase().getColumnCount();

        // Scans from the column after the last box to the last column of the box case on that row.
        // Each accepted cell's region serves as both its template and its result region. Example:
        // last box at column 3 of an 8-column case checks columns 4 to 7.
        for (; i < ii; i++) {
            CellElement ce = getCellElement(i, last.getRow());

            if(needSkipCellCollect(ce,extendRight)){
                continue;
            }

            fBase_box_list.add(ce);
            CellRegion region = new CellRegion(ce.getColumn(), ce.getRow(), ce.getColumn() + ce.getColumnSpan() - 1, ce.getRow() + ce.getRowSpan() - 1);
            fBe_rect_list.add(region);
            fAf_rect_list.add(region);
        }
    }

    /*
     * 单元格为空, 或其扩展方向与父格扩展方向交叉时跳过该单元格。
     */
    private boolean needSkipCellCollect(CellElement cellElement, boolean extendRight) {
        // Null cells are skipped, as are cells whose direction crosses the parent's: 0 when
        // extending right, 1 otherwise.
        if(cellElement == null) {
            return true;
        }

        byte direction = cellElement.getCellExpandAttr().getDirection();
        if (extendRight && direction == 0) {
            return true;
        }
        if (!extendRight && direction == 1) {
            return true;
        }
        return false;
    }

    /**
     * Keeps, per source box, the relation elements that belong to other sheets, so they can be
     * restored after the relation map is rebuilt for this sheet. Groups without a target are
     * ignored, and the sheet index is 0 when there is no sequence executor.
     */
    private Map storeRelativeSheet() {
        Map before = new HashMap();
        Iterator<LongMap.Entry> keyes = sheetEngine.getWrite_relation_map().iterator();
        int index = sheetEngine.getSheetSequenceExecutor() == null ? 0 : sheetEngine.getSheetSequenceExecutor().getCurrentExecutorIndex(sheetEngine);

        while(keyes.hasNext()){
            LongMap.Entry entry = keyes.next();
            List<RelationElem> rets = null;
            RelationGroup fa = (RelationGroup) entry.value;
            if(fa.getTarget() == null){
                continue;
            }
            List<RelationElem> elems = fa.getRelationElems();
            for(int j = 0, run = elems.size(); j < run; j++){
                RelationElem elem = elems.get(j);
                if(elem.getSheetIndex() != index){
                    if(rets == null){
                        rets = new ArrayList<RelationElem>(8);
                    }
                    rets.add(elem);
                }
            }

            if(rets != null) {
                long key = entry.key;
                // The long key packs the cell position and is decoded by ColumnRow.getRow and
                // getColumn.
                BoxCellElement box = sheetEngine.getBoxCase().getBox(ColumnRow.getRow(key), ColumnRow.getColumn(key));
                if(box != null){
                    before.put(box, rets);
                }
            }
        }

        return before;
    }

    /*
     * 对比之前的跨Sheet关系进行调整
     */
    private void afterAppend(Map before, boolean isRelate) {

        // Clearing the map before relayout means relations are rebuilt from this sheet's new
        // layout; only other-sheet entries saved beforehand are merged back.
        sheetEngine.getWrite_relation_map().clear();
        sheetEngine.getBoxCase().relayout(this, (WorkSheet) sheetEngine.getElementCase(), ActorFactory.getActor("write"), isRelate);

        if(!before.isEmpty()){
            Iterator iter = before.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                BoxCellElement ce = (BoxCellElement)entry.getKey();

                BoxCellElement newBCE = sheetEngine.getBoxCase().getBox(ce.getRow(), ce.getColumn());
                // A box that no longer sits at its old position after relayout loses its saved
                // cross-sheet relations.
                if(ce != newBCE){
                    continue;
                }
                Object o = sheetEngine.getWrite_relation_map().get(ColumnRow.toLongValue(ce.getColumn(), ce.getRow()));

                RelationGroup group = null;
                if(o == null){
                    group = new RelationGroup();
                    sheetEngine.getWrite_relation_map().put(ColumnRow.toLongValue(ce.getColumn(), ce.getRow()), group);
                }else{
                    group = (RelationGroup)o;
                }

                List<RelationElem> elems = (ArrayList) entry.getValue();
                if(elems != null){
                    for(int i = 0; i < elems.size(); i++){
                        RelationElem elem = elems.get(i);
                        group.addRelationElem(elem.getCell(), elem.getSheetIndex());
                        // Each related formula's transfer content is recomputed by the owning
                        // sheet's calculator at its own cell, using the formula content without
                        // its first character.
                        ResultFormula r = (ResultFormula)elem.getCell().getValue();
                        r.setTransferContent(sheetEngine.getSheetSequenceExecutor().getExecutor(elem.getSheetIndex()).calculator.
                                exStatement(ColumnRow.valueOf(elem.getCell().getColumn(), elem.getCell().getRow()), r.getContent().substring(1)));
                    }
                }
            }
        }
    }

    /*
     * 有 Present 的 CellElement 追加一个 PresentValueElem 属性值
     */
    private void dealWithPresent(ColumnRow newAppendCell, BoxCellElement parentCE) {
        // Only a BCE_Insert created by the append gets the parent template's present. Formula
        // values are executed first, so the present formats the computed result.
        if(newAppendCell != null){
            BoxCellElement be = sheetEngine.getBoxCase().getBox(newAppendCell.getRow(), newAppendCell.getColumn());
            Present present = parentCE.getBeFrom().get_ce_from().getPresent();
            if (be instanceof BCE_Insert && present != null) {
                ColumnRow currentSIL = ColumnRow.valueOf(newAppendCell.getColumn(), newAppendCell.getRow());
                Object value = be.getValue();
                if(value instanceof BaseFormula) {
                    value = ScriptUtils.executeNormalFormula(sheetEngine.calculator, (BaseFormula) value);
                }
                Object currentValue = present.present(value, sheetEngine.calculator, currentSIL);
                ((DynamicAttrElem) be).setPresent(present);
                ((PresentValueElem) be).setPresentValue(currentValue);
            }
        }
    }

    /**
     * Adds the box with its template region and result region at the same index of the three
     * lists, then recurses into the last member of each family list. Example: a template cell at
     * column 2, row 3 spanning 2 columns gives region (2,3,3,3).
     */
    private void coSonBoxRegion(final BoxCEProvider ce_from, final List fBase_box_list, final List fBe_rect_list,final List fAf_rect_list, final boolean mainFamily) {
        if(ce_from == null){
            return;
        }
        CellElement from = (CellElement) ce_from.getBeFrom().get_ce_from();

        if(mainFamily) {
            fBase_box_list.add(ce_from);
            fBe_rect_list.add(new CellRegion(from.getColumn(), from.getRow(), from.getColumn() + from.getColumnSpan() - 1, from.getRow() + from.getRowSpan() - 1));
            fAf_rect_list.add(new CellRegion(ce_from.getColumn(), ce_from.getRow(), ce_from.getColumn() + ce_from.getColumnSpan() - 1, ce_from.getRow() + ce_from.getRowSpan() - 1));
        }

        sheetEngine.iterateFamilyMembers(ce_from, new FamilyMemberAction() {
            @Override
            public void runArray(List<? extends BoxCEProvider> list) {
                coSonBoxRegion((BoxCEProvider) list.get(list.size() - 1), fBase_box_list, fBe_rect_list, fAf_rect_list,true);
            }
        });
    }

    /**
     * 执行插入
     */
    private AppendRowData app(List fBe_rect_list, List fAf_rect_list, List fBase_box_list, AppendStrategy strategy) {

        // region spans all template rectangles and geom all result rectangles; the strategy
        // derives the inserted count and positions from both.
        CellRegion region = CellRegion.getInstance().union(fBe_rect_list);
        CellRegion geom = CellRegion.getInstance().union(fAf_rect_list);

        int xs = strategy.countInsert(geom, region);
        Map fe_fo_map = new HashMap();
        AppendRowData insertList = new AppendRowData();
        List node_list = new ArrayList();

        // Places the new BCE_Insert boxes and builds node_list, one [originals, copies] pair per
        // insert position.
        collectList(fBe_rect_list, fAf_rect_list, fBase_box_list, node_list, fe_fo_map, insertList, strategy, region, geom);

        Map column_crlist_must_mod = new HashMap();
        //parent map, child list.
        Map column_relation_must_mod = new HashMap();
        // Parent links are rebuilt per insert position, so copies at one position point to each
        // other and never to copies at another position.
        for (int i = 0; i < node_list.size(); i++) {

            List[] keyes = (List[]) node_list.get(i);
            List tempbe= keyes[0];
            List tempBox= keyes[1];

            modParentSonRelation(tempbe, tempBox, column_crlist_must_mod, column_relation_must_mod);
        }

        // 长度过大的box延迟处理
        dealDelayMap(column_crlist_must_mod, column_relation_must_mod);
        // 插入格的公式delay处理
        dealModFormula(fe_fo_map);
        insertList.setInsertRowCount(xs);


        return insertList;
    }

    /**
     * Runs after every new box is placed and linked. Each formula is wrapped in a ResultFormula
     * whose transfer content is the formula, less its first character, rewritten by exStatement
     * for the new cell's position.
     */
    private void dealModFormula(Map fe_fo_map) {

        Iterator iter = fe_fo_map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            ColumnRow key = (ColumnRow) entry.getKey();
            CellElement value = (CellElement) entry.getValue();
            BaseFormula f = (BaseFormula)value.getValue();

            ResultFormula r = new ResultFormula(f);
            r.setTransferContent(sheetEngine.calculator.exStatement(key, f.getContent().substring(1)));
            value.setValue(r);
        }
    }

    /**
     * Performs the deferred work: each large source receives its pending copies in one
     * insert_more_ce call, and each block receives the new sources created for relinked copies.
     */
    private void dealDelayMap(Map map, Map map1) {
        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            BoxElementSource key = (BoxElementSource) entry.getKey();
            List value = (List) entry.getValue();
            key.insert_more_ce(value);
        }

        iter = map1.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            BoxElementBlock key = (BoxElementBlock) entry.getKey();
            List value = (List) entry.getValue();
            key.addBoxElements(value);
        }
    }

    private void collectList(List fBe_rect_list, List fAf_rect_list, List fBase_box_list,
                             List node_list, Map fe_fo_map, AppendRowData insertList,
                             AppendStrategy strategy, CellRegion region, CellRegion geom) {

        // Null boxes are skipped. Without an insert policy the value stays null, so new cells
        // start empty.
        for(int i = 0, size = fBase_box_list.size(); i < size; i++){
            BoxCellElement CE = (BoxCellElement) fBase_box_list.get(i);
            if(CE == null){
                continue;
            }
            Object value_ofType = null;
            TemplateCellElement TE = CE.getBeFrom().get_ce_from();
            if (TE.getCellInsertPolicyAttr() != null) {
                if (ComparatorUtils.equals(CellInsertPolicyAttr.INSERT_POLICY_COPY, TE.getCellInsertPolicyAttr().getInsertPolicy())) {
                    value_ofType = getInsertValueCopy(CE, value_ofType);
                } else if (ComparatorUtils.equals(CellInsertPolicyAttr.INSERT_POLICY_DEFAULT, TE.getCellInsertPolicyAttr().getInsertPolicy())) {
                    value_ofType = getDefaultInsertValue(TE);
                }
            }
            collectList(fBe_rect_list, fAf_rect_list, node_list, insertList, value_ofType, i, strategy, geom, region, fe_fo_map,CE,TE);
        }
    }

    /**
     * A cloneable default is cloned so each inserted cell owns its value, and a cloned formula is
     * executed against the engine calculator. A non-cloneable default is returned as is, and a
     * failed clone is logged and leaves the original value.
     */
    private Object getDefaultInsertValue(TemplateCellElement TE) {
        Object value_ofType = TE.getCellInsertPolicyAttr().getDefaultInsertValue();
        if(value_ofType instanceof FCloneable){
            try {
                value_ofType = ((FCloneable)value_ofType).clone();
                if(value_ofType instanceof BaseFormula){
                    value_ofType = ScriptUtils.executeNormalFormula(this.sheetEngine.calculator, (BaseFormula) value_ofType);
                }
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return value_ofType;
    }

    /**
     * Non-formula values and formulas marked to be kept on write are cloned; any other formula
     * leaves the incoming value, which the caller passes as null, and a failed clone also leaves
     * it unchanged.
     */
    private Object getInsertValueCopy(BoxCellElement CE, Object value_ofType) {
        Object defaultValue = CE.getValue();

        // 不需保留的公式不复制
        if (!(defaultValue instanceof BaseFormula) || ((BaseFormula) defaultValue).isReserveOnWriteOrAnaly()) {
            try {
                value_ofType = StableUtils.cloneObject(defaultValue);
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return value_ofType;
    }

    private void collectList(List fBe_rect_list, List fAf_rect_list, List node_list, AppendRowData insertList, Object value_ofType,
                             int id, AppendStrategy strategy, CellRegion geom, CellRegion region, Map fe_fo_map,BoxCellElement CE, TemplateCellElement TE) {
        // The strategy computes every insert position for this box from its result and template
        // regions and the overall unions.
        CellRegion rr = (CellRegion) fBe_rect_list.get(id);
        ColumnRow[] all = strategy.insertPositions((CellRegion) fAf_rect_list.get(id), rr, geom, region);

        //带填报控件的单元格, 记录第一个插入位置
        if(insertList.getFeCell() == null && TE.getWidget() instanceof FieldEditor
                && all.length>0 ){
            insertList.setFeCell(all[0]);
        }

        //获得该box插入的所有位置。new insert
        for (int i = 0, len = all.length; i < len; i++) {

            List node_list_each_field_be;
            List node_list_each_field_after;
            // node_list[i] groups all boxes copied to the i-th insert position; entries are
            // created lazily by the first box that reaches each position. Example: appending 2
            // rows over 3 base boxes gives 2 entries, each with 3 originals and 3 copies.
            if (node_list.size() > i) {

                List[] keyes = (List[]) node_list.get(i);
                node_list_each_field_be = keyes[0];
                node_list_each_field_after = keyes[1];
            } else {

                node_list_each_field_be = new ArrayList();
                node_list_each_field_after = new ArrayList();

                List[] keyes = new List[2];
                keyes[0] = node_list_each_field_be;
                keyes[1] = node_list_each_field_after;

                node_list.add(keyes);
            }

            ColumnRow newColumnRow = all[i];
            BoxCellElement newCE = new BCE_Insert(value_ofType);
            newCE.setStyle(CE.getStyle());
            // The copy is written into the box case now, but gets its source and parent links
            // later in modParentSonRelation.
            sheetEngine.getBoxCase().setBox(newCE, newColumnRow.row, newColumnRow.column);

            node_list_each_field_be.add(CE);
            node_list_each_field_after.add(newCE);
            // Formula cells are recorded so their references can be rewritten once every box
            // exists.
            if (value_ofType instanceof BaseFormula) {
                fe_fo_map.put(newColumnRow, newCE);
            }

        }
    }


    /**
     * When an original's left or up parent was copied in the same group, the copy gets a new
     * source whose links point to the parent's copy, or to the original parent for the side not
     * copied. Otherwise the copy shares the original's source. Example: copying parent A and child
     * B together links B's copy left to A's copy.
     */
    private void modParentSonRelation(List node_list_each_field_be, List node_list_each_field_after, Map column_crlist_must_mod, Map column_crlist_relation_must_mod) {
        for(int i = 0, size = node_list_each_field_be.size(); i < size; i++){
            BoxCellElement CE_be = (BoxCellElement) node_list_each_field_be.get(i);
            BoxCellElement CE_after = (BoxCellElement) node_list_each_field_after.get(i);

            BoxCellElement parent_ce_ap = (BoxCellElement) CE_be.getBeFrom().getLeftPE();
            BoxCellElement ce_parent_ap = (BoxCellElement) CE_be.getBeFrom().getUpPE();

            int index_parent_ce = parent_ce_ap == null ? -1 : node_list_each_field_be.indexOf(parent_ce_ap);
            int index_parent_ce_parent = ce_parent_ap == null ? -1 : node_list_each_field_be.indexOf(ce_parent_ap);

            BoxElementSource strategy_ofType;
            //set parent relation parent
            if (index_parent_ce != -1 || index_parent_ce_parent != -1) {
                strategy_ofType = sheetEngine.getBoxFactory().createBE(null, null);
                BoxElementBlock box = CE_be.getBeFrom().getBEB();

                List fa = (List) column_crlist_relation_must_mod.get(box);
                if (fa == null) {
                    fa = new ArrayList();
                    column_crlist_relation_must_mod.put(box, fa);
                }
                fa.add(strategy_ofType);

                strategy_ofType.setBEB(CE_be.getBeFrom().getBEB());
                if (index_parent_ce == -1) {
                    strategy_ofType.setLeftPE(parent_ce_ap);
                } else {
                    strategy_ofType.setLeftPE((BoxCellElement) node_list_each_field_after.get(index_parent_ce));
                }

                if (index_parent_ce_parent == -1) {
                    strategy_ofType.setUpPE(ce_parent_ap);
                } else {
                    strategy_ofType.setUpPE((BoxCellElement) node_list_each_field_after.get(index_parent_ce_parent));
                }
            } else {
                strategy_ofType = CE_be.getBeFrom();
            }

            CE_after.setBeFrom(strategy_ofType);

            // Sources holding more than MAX_BOXCE_LEN results receive their copies later in one
            // batch through dealDelayMap; smaller ones are inserted immediately.
            if (strategy_ofType.getResultBoxCE() != null && strategy_ofType.getResultBoxCE().size() > MAX_BOXCE_LEN) {
                List fa = (List)column_crlist_must_mod.get(strategy_ofType);
                if (fa == null) {
                    fa = new ArrayList();
                    column_crlist_must_mod.put(strategy_ofType, fa);
                }
                fa.add(CE_after);
            } else {
                strategy_ofType.insert_more_ce(CE_after);
            }
        }
    }

    /**
     * 删除当前行 凡碰到与当前行同span的格子都需要删去,以获得删去效果.<br>
     *
     * @param base 当前行的列行
     * @return 结果
     */
    public Rectangle deleteData(ColumnRow base) throws WriteException {

        // Without a related cell nothing is deleted and an empty rectangle is returned.
        ColumnRow parent = this.getRelativeColumnRow(base);
        if (parent == null) {
            return new Rectangle();
        }

        int col = parent.column;
        int row = parent.row;

        // Flags the related row or column as deleted before measuring, so the hidden sizes are
        // already in effect.
        changeBoxColumnRowStatus(sheetEngine.getBoxCase().getBox(row, col));
        BoxCellElement parentCE = getLastColumnCE(sheetEngine.getBoxCase(), row);

        Rectangle rectangle = null;

        List fe_rect_list = new ArrayList();
        List fb_rect_list = new ArrayList();
        List fb_box_list = new ArrayList();
        coSonBoxRegion(
                parentCE,
                fb_box_list,
                fb_rect_list,
                fe_rect_list,
                true
        );

        // The rectangle is built from the result regions of the last box on the row and its
        // family. Example: region left 1, top 4, right 3, bottom 4 gives Rectangle(1, 4, 3, 1).
        CellRegion rr = CellRegion.getInstance().union(fe_rect_list);

        rectangle = new Rectangle(rr.left, rr.top, rr.right - rr.left + 1, rr.bottom - rr.top + 1);
        return rectangle;
    }

    /**
     * 取得本行最后一个CE，无需顾忌CE为影身
     * @param casingWare 盒子表
     * @param row 行
     * @return 本行最后一个CE
     */
    private BoxCellElement getLastColumnCE(SheetEngine.BoxCase casingWare, int row) {
        // Scans from the last column down to column 1 and returns the first box found, or null if
        // none; column 0 is not examined.
        for(int col= casingWare.getColumnCount()-1;col>0;col--){
            BoxCellElement box =casingWare.getBox(row,col);
            if(box!=null){
                return box;
            }
        }
        return null;
    }

    /**
     * Direction 0 flags every box on the same row whose row span is no larger than the current
     * box's; direction 1 does the same down the column by column span; other directions, or no
     * expand attribute, change nothing.
     */
    private void changeBoxColumnRowStatus(BoxCellElement currentBoxCE) {
        int col = currentBoxCE.getColumn();
        int row = currentBoxCE.getRow();
        BoxCellElement oCurrentBox = sheetEngine.getBoxCase().getBox(row, col);
        CellElement templateCE = currentBoxCE.getBeFrom().get_ce_from();
        CellExpandAttr cellExpandAttr = templateCE.getCellExpandAttr();
        if(cellExpandAttr==null){
            return;
        }
        if (cellExpandAttr.getDirection() == 0) {
            for (int i = 0; i < sheetEngine.getBoxCase().getColumnCount(); i++) {
                BoxCellElement oCurrentBoxElementBlock = sheetEngine.getBoxCase().getBox(row, i);
                if (oCurrentBoxElementBlock != null){
                    if (oCurrentBoxElementBlock.getRowSpan() <= oCurrentBox.getRowSpan()){
                        changeBoxDeleteStatus(oCurrentBoxElementBlock, true);
                    }
                }
            }
        } else if (cellExpandAttr.getDirection() == 1) {
            for (int i = 0; i < sheetEngine.getBoxCase().getRowCount(); i++) {
                BoxCellElement oCurrentBoxElementBlock = sheetEngine.getBoxCase().getBox(i, col);
                if (oCurrentBoxElementBlock != null){
                    if (oCurrentBoxElementBlock.getColumnSpan() <= oCurrentBox.getColumnSpan()){
                        changeBoxDeleteStatus(oCurrentBoxElementBlock, true);
                    }
                }
            }
        }
    }

    /**
     * 收缩表格到一个页面大小
     */
    public void shrinkTOFit() {
        // Shrinks the box case using the inherited block and the write actor.
        sheetEngine.getBoxCase().shrinkToFit(block, ActorFactory.getActor("write"));
    }

    /**
     * simpleDeleteData()
     *
     * @param base 当前选中的格子
     * @throws WriteException 时抛出该异常
     */
    public void simpleDeleteData(ColumnRow base) throws WriteException {


        // A null position is ignored.
        if (base == null){
            return;
        }
        int col = base.column;
        int row = base.row;


        BoxCellElement box = sheetEngine.getBoxCase().getBox(row, col);
        if (box == null) {
            throw new WriteException(base + Inter.getLocText("FR-Base_Not_Exsit"));
        }
        BoxCellElement parent = box;
        // Walks left while a left parent exists, the result index is below 2, and the parent has
        // the same row span, so the deletion starts from the leftmost cell of that row. Example:
        // clicking C5 with parents B5 and A5 of equal span flags A5.
        while (  ((PositionElement) parent).getLeftPE() != null && parent.get_result_index() < 2 && ((BoxCellElement) ((PositionElement) parent).getLeftPE()).getRowSpan() == parent.getRowSpan()){
            parent = (BoxCellElement) ((PositionElement) parent).getLeftPE();
        }

        changeBoxDeleteStatus(parent, true);
    }

    /**
     * UndeleteData()
     *
     * @param base 当前选中的格子
     * @throws WriteException 时抛出该异常
     */
    public void unDeleteData(ColumnRow base) throws WriteException {
        // Only a cell currently flagged deleted is restored; the cast assumes a write cell.
        int col = base.column;
        int row = base.row;


        BoxCellElement box = sheetEngine.getBoxCase().getBox(row, col);

        if (box == null) {
            throw new WriteException(base + Inter.getLocText("FR-Base_Not_Exsit"));
        }

        WriteCellElement cell = (WriteCellElement) box;
        if (cell.isDel()){
            changeBoxDeleteStatus(box, false);
        }
    }

    private void changeBoxDeleteStatus(BoxCellElement cur, boolean isD) {
        // Boxes without a source, or without an expand attribute, are ignored. Direction 1 hides
        // columns, direction 0 hides rows, and other directions do nothing.
        if(cur.getBeFrom() == null){
            return;
        }
        CellElement templateCell = cur.getBeFrom().get_ce_from();
        CellExpandAttr attr = templateCell.getCellExpandAttr();
        if(attr!=null){
            if(attr.getDirection()==1){
                changeBoxDeleteStatus(cur, isD, false);

            }else if(attr.getDirection()==0){
                changeBoxDeleteStatus(cur, isD, true);
            }
        }
    }

    /**
     * 标记删除状态并调整行高或列宽
     * @param cur        当前节点
     * @param isD        是否删除
     * @param isrow      是否删除行
     */
    private void changeBoxDeleteStatus(final BoxCEProvider cur, final boolean isD, final boolean isrow) {

        ((WriteCellElement)cur).setDel(isD);
        ((WriteCellElement)cur).setColDel(!isrow);
        // Deleting zeroes the height of every spanned row; restoring maps each result row back to
        // its template row for the original height. Example: a box at row 7 spanning 2 rows hides
        // rows 7 and 8.
        if (isrow) {
            for(int j = 0; j < cur.getRowSpan(); j++){
                if(isD){
                    setRowHeight(cur.getRow() + j, UNIT.ZERO);
                }else{
                    setRowHeight(cur.getRow() + j, sheetEngine.getElementCase().getRowHeight(getRowMappingArray()[cur.getRow() + j]));
                }
            }
        } else {
            for(int j = 0; j < cur.getColumnSpan(); j++){
                if(isD){
                    setColumnWidth(cur.getColumn() + j, UNIT.ZERO);
                }else{
                    setColumnWidth(cur.getColumn() + j, sheetEngine.getElementCase().getColumnWidth(getColumnMappingArray()[cur.getColumn() + j]));
                }
            }
        }

        // 同步修改父子关系链上的单元格
        sheetEngine.iterateFamilyMembers(cur, new FamilyMemberEachAction() {

            @Override
            public void run(BoxCEProvider cur) {
                changeBoxDeleteStatus(cur, isD, isrow);
            }
        });
    }
    @Override
    public LongMap getRelationMap() {
        return sheetEngine.getWrite_relation_map();
    }

    @Override
    public int getCurrentSheetIndex() {
        // With no sheet sequence executor the sheet counts as index 0.
        return sheetEngine.getSheetSequenceExecutor() == null ? 0 : sheetEngine.getSheetSequenceExecutor().getCurrentExecutorIndex(sheetEngine);
    }

    @Override
    public int getReportIndexBySheetName(String sheetName) {
        // Also 0 when there is no executor, whatever the sheet name.
        return sheetEngine.getSheetSequenceExecutor() == null ? 0 : sheetEngine.getSheetSequenceExecutor().getTargetIndexByTargetName(sheetName);
    }

    @Override
    public void dealWithValue4Recal(CellElement ce) {
        // Records the original value only while it is still INIT_NULL, so later recalculations
        // keep the first value that valueChanged compares against.
        WriteCellElement cell = (WriteCellElement)ce;
        if(cell.getOriValue() == Constants.INIT_NULL){
            cell.setOriValue(cell.getValue());
        }
    }

    /**
     * write时createCellElementCase的代替方法。
     * @return 不支持类型的CE
     */
    @Override
    public CellElementCaseCreator getDefaultCellElementCaseCreator() {

    	return UnSupportCellCaseCreator.getInstance();
    }

    /**
     * 获取计算器
     *
     * @return 计算器
     */
    public Calculator getCalculator() {
        return getSE().getCalculator();
    }

    /**
     * 获取指定位置的单元格
     * 根据行号，列号得到一个单元格，注意，列行号是从0开始
     * @param col 列号
     * @param flg 行号
     * @return 返回对应位置的单元格
     */
    public WriteCellElement getWriteCellElement(int col, int flg) {
        // Casts the inherited cell, so non-write cells throw ClassCastException.
        return (WriteCellElement)super.getCellElement(col, flg);
    }

    //以下方法都不支持
    @Override
    public void addCellElement(CellElement ce)
    {
        // Structural edits throw; rows and columns change only through the append and delete
        // methods, which keep the box case and family links in step.
        throw new UnsupportedOperationException();
    }

    @Override
    public void addCellElement(CellElement ce, boolean isReplace)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeAllCellElements(){
        throw new UnsupportedOperationException();
    }

    @Override
    public void addFloatElement(FloatElement fe){
        throw new UnsupportedOperationException();
    }

    @Override
    public void bringFloatElementForward(FloatElement fe){
        throw new UnsupportedOperationException();
    }

    @Override
    public void bringFloatElementToFront(FloatElement fe){
        throw new UnsupportedOperationException();
    }

    @Override
    public void insertColumn(int c){
        throw new UnsupportedOperationException();
    }

    @Override
    public void insertRow(int r){
        throw new UnsupportedOperationException();
    }

    @Override
    public void merge(int c,int rs,int cs,int rw){
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeAllFloatElements(){
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeCellElement(CellElement ce){
        throw new UnsupportedOperationException();
    }

    @Override
    public CellElement removeCellElement(int c, int r){
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeColumn(int r){
        throw new UnsupportedOperationException();
    }

    @Override
    public FloatElement removeFloatElement(String name){
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeFloatElement(FloatElement fe){
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeRow(int r){
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendFloatElementBackward(FloatElement fe){
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendFloatElementToBack(FloatElement fe){
        throw new UnsupportedOperationException();
    }
    //以上方法都不支持

    public void addCellElement(WriteCellElement ce)
    {
        throw new UnsupportedOperationException();
    }

    public void addCellElement(WriteCellElement ce, boolean isReplace)
    {
        throw new UnsupportedOperationException();
    }

    public boolean removeCellElement(WriteCellElement ce)
    {
        throw new UnsupportedOperationException();
    }

    public WriteCellElement removeWriteCellElement(int c, int r){
        throw new UnsupportedOperationException();
    }

    @Override
    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting)
    {
        // Pages are generated from a copy with widgets drawn as images when widget printing is
        // configured, otherwise from this sheet itself.
        WriteECReport copy = (WriteECReport)processWidgetAsImage(this);
        return super.generateReportPageSet(copy, paperSetting);
    }

    @Override
    public ResultECReport processWidgetAsImage(ResultECReport aecr)
    {
        // With widget printing off, the same report is returned unchanged.
        if(!CustomConfigManager.getInstance().isPrintWidget()){
            return aecr;
        }
        WB copy = null;
        try
        {
            // If cloning fails, the given report itself is changed in place.
            copy = (WB)aecr.clone();
        }
        catch (CloneNotSupportedException e)
        {
            copy = (WB)aecr;
        }

        Iterator iter = copy.cellIterator();

        // Sizes come from this sheet's size lists, not the copy's; every cell is assumed to be
        // BCE_WRITE.
        DynamicUnitList rowHeight = getRowHeightList_DEC();
        DynamicUnitList colWidth = getColumnWidthList_DEC();
        while (iter.hasNext()) {
            BCE_WRITE cell = (BCE_WRITE)iter.next();

            Widget wg = (Widget)cell.getOptionalAttributes().get(WriteCellElementAttribute.WIDGET);
            processWidgetAsImage(wg, rowHeight, colWidth, cell);
        }

        return copy;
    }

    private void processWidgetAsImage(Widget wg, DynamicUnitList rowHeight, DynamicUnitList colWidth,  BCE_WRITE cell)
    {
        // A visible widget is drawn at the cell's spanned pixel size via toPixI(96) and replaces
        // the value and present value; the widget attribute is removed even when no image is
        // produced. Invisible widgets are left in place.
        if (wg != null && wg.isVisible()) {
            int rr = 96;
            int height = rowHeight.getRangeValue(cell.getRow(), cell.getRow() + cell.getRowSpan()).toPixI(rr);
            int width = colWidth.getRangeValue(cell.getColumn(), cell.getColumn() + cell.getColumnSpan()).toPixI(rr);
            BufferedImage img = wg.toImage(cell.getValue(), width, height, cell.getStyle());
            if(img != null)
            {
                cell.setValue(img);
                cell.setPresentValue(img);
            }
            cell.getOptionalAttributes().remove(WriteCellElementAttribute.WIDGET);
        }
    }

    @Override
    public void recalculate(Report report, Map row_col_description)
    {
        recalculate(report, row_col_description, false);
    }

    @Override
    public List recalculate(Report report, Map row_col_description, boolean all)
    {
        // Cached formula results are cleared and the SEQ.SEQMAP attribute is removed from the
        // engine calculator before every cell is recalculated.
        ReportHelper.clearFormulaResult(this);
        Iterator iter = cellIterator();

        Calculator c = sheetEngine.calculator;
        c.removeAttribute(SEQ.SEQMAP);

        return recalculate(this, c, row_col_description, iter, all);
    }


    public void importStashData(JSONObject _data, JSONArray _rows, JSONArray _addRows, JSONArray  _delRows, JSONObject _macth){
        try {
            // Appends run first, then deletions, then values are written, so row indices in _data
            // refer to the grid after rows have been added. Any exception is logged and ends the
            // import.
            Map btnMap = collectInsDelBtnCell(true);

            Map insBoxIndex = new HashMap(_addRows.length());

            // Counts rows to add per base row: each _addRows entry indexes _rows. Example: _rows
            // [4,7,4] with _addRows [0,2] gives {4: 2}, so two rows are appended at row 4.
            for(int i=0;i< _addRows.length();i++ ){
                int insIdx = _rows.optInt(_addRows.optInt(i));
                if (insBoxIndex.containsKey(insIdx))
                   insBoxIndex.put(insIdx,((Integer) insBoxIndex.get(insIdx)).intValue() +1);
                else insBoxIndex.put(insIdx,1);
            }
            final Iterator iterator = insBoxIndex.entrySet().iterator();
            while (iterator.hasNext()) {
                final Map.Entry entry = (Map.Entry)iterator.next();
                stashAppend(btnMap,  (Integer)entry.getKey(), (Integer)entry.getValue());
            }

            for(int i=0;i<_delRows.length();i++){
              // Deletions use column 0 of each given row.
              simpleDeleteData(ColumnRow.valueOf(0,_delRows.getInt(i)));
            }


            final Iterator iter = _data.keys();
            while (iter.hasNext()) {
                String column_row = Utils.objectToString(iter.next());

                Object tempData =  _data.get(column_row);

                ColumnRow column_row_temp =  ColumnRow.valueOf(column_row);
                try {

                    // Numeric-format cells get their text parsed as a number after commas are
                    // removed; any failure is ignored and the raw value is kept.
                    if(getCellElement(column_row_temp.column,column_row_temp.row).getStyle().getFormat() instanceof NumberFormat){
                        tempData = Utils.string2Number(tempData.toString().replaceAll(",",""));
                    }
                }catch (Throwable ignore){}

                Object value = getCellValue(column_row_temp.column,column_row_temp.row);
                // Formula cells flagged in _macth keep their formula and take the stashed value as
                // an already executed result; other cells are overwritten.
                if(value instanceof ResultFormula && _macth.optBoolean(column_row)){
                    ((ResultFormula) value).setResult(tempData);
                    ((ResultFormula) value).setExecuted();
                }else {
                    setCellValue(column_row_temp.column, column_row_temp.row, tempData);
                }

            }

            recalculateCellCase();

        }catch (Exception e){
               FRContext.getLogger().error(e.getMessage());
        }

    }

   private void stashAppend(  Map map,   int index, int num) throws Exception{
       // A row targeted by an append button is extended through that button; otherwise from column
       // 0 of the row. Both calls pass interrupt as true, so the relation refresh runs once here
       // instead.
       BCE_WRITE btn =   (BCE_WRITE)map.get(index);
       if (btn != null)
        appendData(ColumnRow.valueOf(btn.getColumn(),btn.getRow()),false,num,true);
       else
         simpleAppendData(ColumnRow.valueOf(0,index),false,num,false,true);

       afterAppend(storeRelativeSheet(), false);
    }

    private Map collectInsDelBtnCell(boolean isIns){
        // Maps each button's fixed row to its cell; when several buttons target one row, the last
        // one iterated wins.
        Map map = new HashMap();
        final Iterator iterator = cellIterator();
        while (iterator.hasNext()) {
            final BCE_WRITE btn_cell = (BCE_WRITE)iterator.next();
            final Widget widget = btn_cell.getWidget();
            if(isIns && (widget instanceof AppendRowButton)){
                map.put(((AppendRowButton) widget).getFixCell().row,btn_cell);
            }else if (!isIns && (widget instanceof DeleteRowButton)){
                map.put(((DeleteRowButton) widget).getFixCell().row,btn_cell);

            }
        }
        return map;

    }

    @Override
    public void readXML(XMLableReader paramXMLableReader)
    {
       // This sheet cannot be read from or written to XML.
       throw new UnsupportedOperationException();
    }

    @Override
    public void writeXML(XMLPrintWriter paramXMLPrintWriter)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * 缩放结果表格为纸张大小
     */
    @Override
    public void shrinkToFitPaper(Calculator c) {

        // Does nothing unless a ReportFitProcessor is registered.
        ReportFitProcessor processor = (ReportFitProcessor) ExtraClassManager.getInstance().getSingle("ReportFitProcessor");
        if( processor!=null ){
            processor.fitResultSheet(c, this);
        }
    }



}
