package com.fr.report.core.engine;

import com.fr.base.BaseFormula;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.ResultFormula;
import com.fr.base.TableData;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.present.Present;
import com.fr.cache.list.IntList;
import com.fr.data.TableDataSource;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.page.PaperSettingProvider;
import com.fr.parser.BlockIntervalLiteral;
import com.fr.parser.ColumnRowLiteral;
import com.fr.parser.DatasetFunctionCall;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.AbstractWriteCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.base.core.KV;
import com.fr.report.cell.cellattr.core.SubReport;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.Group;
import com.fr.report.cellcase.DefaultCellCase;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SheetUtils;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.data.SEDataSetFunction;
import com.fr.report.core.reserve.ExecuteParameterMapNameSpace;
import com.fr.report.core.sequence.SortOrderComparator;
import com.fr.report.core.sequence.SortableCell;
import com.fr.report.core.sheet.FamilyMemberAction;
import com.fr.report.core.sheet.FamilyMemberEachAction;
import com.fr.report.core.sheet.SequenceExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.poly.AbstractPolyECBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.report.AbstractECReport;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.report.stable.fun.Actor;
import com.fr.write.core.cal.BCE_WRITE;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.ElementCaseResultWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ColumnRow;
import com.fr.stable.WriteActor;
import com.fr.stable.UtilEvalError;
import com.fr.stable.collections.map.LongMap;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.Node;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 报表块的执行引擎: 按模板展开数据列, 计算公式, 排出结果格子.
 * <p>
 * 每个模板格子T有左父格L(T)和上父格U(T)(见SheetUtils.calculateDefaultParent). 对父格结果的每种组合,
 * T有一个来源(BoxElementSource), 来源按数据列的分组/公式的数组扩展成若干结果格(BoxCellElement).
 * 纵向扩展的格子复制它所占的行, 横向扩展的格子复制它所占的列, 嵌套的扩展在复制出来的行列中再展开.
 */
public class SheetEngine extends SheetExecutor {

    /**
     * 计算器属性: 数据集函数为每个来源选出的数据行
     */
    public static final CalculatorKey BE_CC_ROWS_MAP = CalculatorKey.createKey("BE_CC_ROWS_MAP");

    /**
     * Dots per inch used to turn template column widths and row heights into chart pixel sizes.
     */
    private static final int PIXEL_RESOLUTION = 96;
    /**
     * Direction values match CellExpandAttr: 0 vertical, 1 horizontal. getDirection gives 2 for no
     * expansion.
     */
    private static final int VERTICAL = 0;
    private static final int HORIZONTAL = 1;

    /**
     * 数据集函数取全部行
     */
    public final RowSource nsource = new RowSource() {
        public int[] getRows(DataModel rs) {
            return allRows(rs);
        }
    };

    /**
     * 数据集函数取与当前格子相关的行
     */
    public final RowSource xsource = new RowSource() {
        public int[] getRows(DataModel rs) {
            // Outside the computation of a source, every row is used.
            return current_BE == null ? allRows(rs) : cc_be_source(current_BE, rs);
        }
    };

    private TemplateReport tplReport;
    private TemplateElementCase elementCase;
    private SequenceExecutor sheetSequenceExecutor;

    /**
     * Fetched data keyed by name, or by name plus parameters. A fetch that gives null is cached
     * too.
     */
    private Map dataModelMap = new HashMap();
    private List templateCells = new ArrayList();
    private BoxElementBlock[][] be_beb_2D = new BoxElementBlock[0][0];
    private FamilyNode[][] genealogy = new FamilyNode[0][0];
    private Map blockMap = new IdentityHashMap();
    /**
     * expanding breaks reference cycles. expanded makes each template cell expand only once.
     */
    private Set expanding = new HashSet();
    private Set expanded = new HashSet();
    /**
     * Result box mapped to the boxes that have it as an ancestor. Rebuilt at every layout and read
     * by candidates.
     */
    private Map descendantIndex = new IdentityHashMap();
    /**
     * Result box mapped to a map from template cell to the result chosen for it, including the box
     * itself.
     */
    private Map ancestorMap = new IdentityHashMap();
    private BoxFactory boxFactory = new BoxFactory();
    private BoxCase boxCase = new BoxCase(this);
    private LongMap write_relation_map = new LongMap();

    /**
     * Set before any expansion work. A second call, or a cross-sheet reference made while
     * expanding, therefore does not start over.
     */
    private boolean expandedAll = false;

    private BoxElementSource current_BE;
    /**
     * Ancestors of the box being computed. References use them to pick the related results. Null
     * outside a computation.
     */
    private Map currentAncestors;

    /**
     * 聚合报表的块或图表块用的引擎
     *
     * @param report      所在的模板报表
     * @param elementCase 要执行的报表块, 图表块没有报表块, 为null
     * @param parameters  参数
     * @param executor    块的执行顺序
     */
    public SheetEngine(TemplateReport report, TemplateElementCase elementCase, Map parameters, SequenceExecutor executor) {
        super(parameters);
        this.tplReport = report;
        this.elementCase = elementCase;
        this.sheetSequenceExecutor = executor;
        Object book = report == null ? null : report.getBook();
        // Data sets come from the book only when the book is a TableDataSource.
        init(book instanceof TableDataSource ? (TableDataSource) book : null);
    }

    /**
     * 表单中报表块用的引擎
     */
    public SheetEngine(TemplateElementCase elementCase, Map parameters, SequenceExecutor executor, TableDataSource tableDataSource) {
        super(parameters);
        this.tplReport = elementCase instanceof TemplateReport ? (TemplateReport) elementCase : null;
        this.elementCase = elementCase;
        this.sheetSequenceExecutor = executor;
        init(tableDataSource);
    }

    private void init(TableDataSource source) {
        this.calculator = Calculator.createCalculator();
        if (source != null) {
            calculator.setAttribute(TableDataSource.KEY, source);
        }
        // The parameter namespace is pushed first, and then the engine namespace that resolves
        // cell and dataset references.
        calculator.pushNameSpace(ExecuteParameterMapNameSpace.create(parameterMap));
        calculator.setAttribute(BE_CC_ROWS_MAP, new HashMap());
        calculator.pushNameSpace(new EngineNameSpace());
    }

    public Calculator getCalculator() {
        return calculator;
    }

    public Calculator getCurrentCalculator() {
        return calculator;
    }

    public TemplateReport getTplReport() {
        return tplReport;
    }

    public TemplateElementCase getElementCase() {
        return elementCase;
    }

    public SequenceExecutor getSheetSequenceExecutor() {
        return sheetSequenceExecutor;
    }

    public BoxElementBlock[][] getBe_beb_2D() {
        return be_beb_2D;
    }

    public FamilyNode[][] getGenealogy() {
        return genealogy;
    }

    public FamilyNode getCellFamilyMember(int column, int row) {
        if (row < 0 || row >= genealogy.length || column < 0 || column >= genealogy[row].length) {
            return null;
        }
        return genealogy[row][column];
    }

    public BoxCase getBoxCase() {
        return boxCase;
    }

    public BoxFactory getBoxFactory() {
        return boxFactory;
    }

    /**
     * 填报时单元格之间的公式关系, 键为ColumnRow.toLongValue
     */
    public LongMap getWrite_relation_map() {
        return write_relation_map;
    }

    // ------------------------------------------------------------------ 执行

    /**
     * 扩展报表块
     */
    public long execute4Expand(Actor actor) {
        long start = System.currentTimeMillis();
        // A chart block has no element case, and an engine that already expanded does no work. The
        // start time is still returned for the log.
        if (elementCase == null || expandedAll) {
            return start;
        }
        // Marked before the work, so re-entry through a cross-sheet reference does not expand
        // twice.
        expandedAll = true;
        // 填报时扩展出填报格子
        boxFactory.setWrite(actor instanceof WriteActor);
        // Formulas evaluated during expansion see the template element case.
        calculator.setAttribute(ElementCase.KEY, elementCase);
        prepareTemplate();
        // Template order need not follow dependencies. expandBlock expands parents first, and
        // references expand cells on demand.
        for (int i = 0; i < templateCells.size(); i++) {
            expandBlock((TemplateCellElement) templateCells.get(i));
        }
        // Sorting reorders each source's results, so it runs after all expansion and before layout
        // places them.
        sortByExpandAttr();
        layout();
        return start;
    }

    /**
     * 表单报表块的结果
     */
    public ResultElementCase execute4FormElementCase(Actor actor, long start_time) {
        ElementCaseResultWorkSheet result = new ElementCaseResultWorkSheet(this);
        result.setCellCase(boxCase);
        result.setRowMappingArray(boxCase.getRowIndexArray());
        result.setColumnMappingArray(boxCase.getColumnIndexArray());
        // Cells are not added one by one, because the box case itself is already the cell case.
        fillResult(result, false);
        logEnd(start_time);
        return result;
    }

    /**
     * 聚合报表中报表块的结果: 带着模板块的属性, 放入扩展后的格子
     */
    public ResultBlock execute4Poly(Actor actor, long start_time) {
        ResultECBlock block = new ResultECBlock();
        if (elementCase instanceof AbstractPolyECBlock) {
            try {
                ((AbstractPolyECBlock) elementCase).cloneWithoutCellCase(block);
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        fillResult(block, true);
        logEnd(start_time);
        return block;
    }

    /**
     * 取过的数据不在这里释放: 结果表重算时, 数据集函数还要用它们
     */
    private void logEnd(long start_time) {
        FRContext.getLogger().info(com.fr.general.Inter.getLocText(new String[]{"INFO-End_Executing_Report", "INFO-Time_Taken"})
                + ":" + (System.currentTimeMillis() - start_time) + "ms!");
    }

    /**
     * 结果中的行高列宽, 浮动元素, 分页属性; addCells时把结果格子也放进去
     */
    private void fillResult(AbstractElementCase result, boolean addCells) {
        if (elementCase == null) {
            return;
        }
        if (addCells) {
            // Boxes are added in the box case's iteration order.
            for (Iterator it = boxCase.cellIterator(); it.hasNext(); ) {
                result.addCellElement((BoxCellElement) it.next());
            }
        }
        fillSize(result, boxCase);
        result.setReportPageAttr(elementCase.getReportPageAttr());
        for (Iterator it = elementCase.floatIterator(); it.hasNext(); ) {
            try {
                result.addFloatElement((FloatElement) ((FloatElement) it.next()).clone());
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        // Highlights run last, once sizes and page attributes are in the result.
        applyHighlights(result);
    }

    /**
     * 结果的行高列宽取自对应的模板行列
     */
    void fillSize(ElementCase result, RowMappedCellCase cellCase) {
        int[] rowMap = cellCase.getRowIndexArray();
        int[] columnMap = cellCase.getColumnIndexArray();
        for (int i = 0; i < rowMap.length; i++) {
            // Result row i takes the height of the template row it was copied from. Example:
            // rowMap {0, 1, 1, 2} uses row 1's height twice.
            result.setRowHeight(i, elementCase.getRowHeight(rowMap[i]));
        }
        for (int i = 0; i < columnMap.length; i++) {
            result.setColumnWidth(i, elementCase.getColumnWidth(columnMap[i]));
        }
    }

    // ------------------------------------------------------------------ 模板准备

    private void prepareTemplate() {
        // Default parents must be set before blocks and genealogy are built from them.
        SheetUtils.calculateDefaultParent(elementCase);
        int rc = elementCase.getRowCount();
        int cc = elementCase.getColumnCount();
        be_beb_2D = new BoxElementBlock[rc][cc];
        genealogy = new FamilyNode[rc][cc];
        templateCells.clear();
        for (Iterator it = elementCase.cellIterator(); it.hasNext(); ) {
            TemplateCellElement tce = (TemplateCellElement) it.next();
            templateCells.add(tce);
            BoxElementBlock beb = new BoxElementBlock(tce);
            blockMap.put(tce, beb);
            // Indexed [row][column]. A merged cell is stored only at its own row and column.
            be_beb_2D[tce.getRow()][tce.getColumn()] = beb;
            genealogy[tce.getRow()][tce.getColumn()] = new FamilyNode(tce);
        }
        buildGenealogy();
    }

    private void buildGenealogy() {
        Map childrenMap = new IdentityHashMap();
        List roots = new ArrayList();
        for (int i = 0; i < templateCells.size(); i++) {
            TemplateCellElement tce = (TemplateCellElement) templateCells.get(i);
            FamilyNode node = genealogy[tce.getRow()][tce.getColumn()];
            TemplateCellElement parent = getLeftParent(tce);
            TemplateCellElement up = getUpParent(tce);
            // 数据分析: 扩展块沿着它的左父格, 上父格(没有时是它自己)排序和过滤
            BoxElementBlock beb = (BoxElementBlock) blockMap.get(tce);
            // A cell with no left parent leads itself, and likewise for the up parent.
            beb.setLeftLeadBEB(parent == null ? beb : (BoxElementBlock) blockMap.get(parent));
            beb.setUpLeadBEB(up == null ? beb : (BoxElementBlock) blockMap.get(up));
            // The genealogy parent is the left parent, or the up parent when there is none. Cells
            // with neither are roots.
            if (parent == null) {
                parent = up;
            }
            if (parent == null) {
                roots.add(node);
            } else {
                FamilyNode pn = genealogy[parent.getRow()][parent.getColumn()];
                pn.children.add(node);
            }
        }
        linkSiblings(roots);
        for (int i = 0; i < templateCells.size(); i++) {
            TemplateCellElement tce = (TemplateCellElement) templateCells.get(i);
            linkSiblings(genealogy[tce.getRow()][tce.getColumn()].children);
        }
    }

    private static void linkSiblings(List nodes) {
        for (int i = 0; i < nodes.size(); i++) {
            FamilyNode node = (FamilyNode) nodes.get(i);
            // previous/next follow list order regardless of row.
            node.previous = i > 0 ? (FamilyNode) nodes.get(i - 1) : null;
            node.next = i < nodes.size() - 1 ? (FamilyNode) nodes.get(i + 1) : null;
            // right links to the first later sibling on the same row, and that sibling's left
            // links back. A sibling alone on its row keeps null for both.
            for (int j = i + 1; j < nodes.size(); j++) {
                FamilyNode other = (FamilyNode) nodes.get(j);
                if (other.position.getRow() == node.position.getRow()) {
                    node.right = other;
                    other.left = node;
                    break;
                }
            }
        }
    }

    private TemplateCellElement getLeftParent(TemplateCellElement tce) {
        CellExpandAttr attr = tce.getCellExpandAttr();
        ColumnRow cr = attr == null ? null : attr.getLeftParentColumnRow();
        return cr == null ? null : elementCase.getTemplateCellElement(cr.column, cr.row);
    }

    private TemplateCellElement getUpParent(TemplateCellElement tce) {
        CellExpandAttr attr = tce.getCellExpandAttr();
        ColumnRow cr = attr == null ? null : attr.getUpParentColumnRow();
        return cr == null ? null : elementCase.getTemplateCellElement(cr.column, cr.row);
    }

    private static int getDirection(TemplateCellElement tce) {
        CellExpandAttr attr = tce.getCellExpandAttr();
        // 2 means the cell does not expand.
        return attr == null ? 2 : attr.getDirection();
    }

    // ------------------------------------------------------------------ 扩展

    /**
     * 扩展一个模板格子, 先扩展它的父格. 正在扩展中的格子(循环引用)不再进入.
     */
    private BoxElementBlock expandBlock(TemplateCellElement tce) {
        BoxElementBlock beb = (BoxElementBlock) blockMap.get(tce);
        // Cells outside the template give null. A cell already expanding returns its block
        // unfilled, which breaks reference cycles.
        if (beb == null || expanded.contains(tce) || expanding.contains(tce)) {
            return beb;
        }
        TemplateCellElement lp = getLeftParent(tce);
        TemplateCellElement up = getUpParent(tce);
        if (lp != null) {
            expandBlock(lp);
        }
        if (up != null) {
            expandBlock(up);
        }
        // A parent reached while it was still expanding is not yet in expanded. This cell is then
        // left unmarked, so a later call can expand it.
        if ((lp != null && !expanded.contains(lp)) || (up != null && !expanded.contains(up))) {
            // 父格还在扩展中(父格的公式引用了子格), 等父格扩展完再扩展
            return beb;
        }
        expanding.add(tce);
        try {
            // parentBoxes gives [null] for a missing parent or one with no results, so each loop
            // still runs at least once.
            List lefts = parentBoxes(lp);
            List ups = parentBoxes(up);
            for (int i = 0; i < lefts.size(); i++) {
                for (int j = 0; j < ups.size(); j++) {
                    BoxCellElement l = (BoxCellElement) lefts.get(i);
                    BoxCellElement u = (BoxCellElement) ups.get(j);
                    // Parents whose ancestors name different results of the same template cell are
                    // unrelated, and that pair produces no source.
                    Map ancestors = mergeAncestors(l, u);
                    if (ancestors == null) {
                        continue;
                    }
                    BoxElementSource source = boxFactory.createBE(l, u);
                    beb.addBoxElement(source);
                    expandSource(tce, source, ancestors);
                }
            }
        } finally {
            // The cell counts as expanded even if evaluation throws, so it is never retried.
            expanding.remove(tce);
            expanded.add(tce);
        }
        return beb;
    }

    /**
     * 扩展属性中有排序公式的格子: 每个来源的结果格按公式在各自格子下的值排序(1升序, 2降序),
     * 它们的子格随之排列
     */
    private void sortByExpandAttr() {
        for (int t = 0; t < templateCells.size(); t++) {
            TemplateCellElement tce = (TemplateCellElement) templateCells.get(t);
            CellExpandAttr attr = tce.getCellExpandAttr();
            // A leading '=' is stripped. A missing or blank formula, or order 0, means no sort.
            String formula = attr == null || attr.getSortFormula() == null ? "" : attr.getSortFormula().trim();
            if (formula.startsWith("=")) {
                formula = formula.substring(1);
            }
            if (attr == null || attr.getOrder() == 0 || formula.length() == 0) {
                continue;
            }
            BoxElement[] sources = ((BoxElementBlock) blockMap.get(tce)).getSonBoxElement();
            for (int i = 0; i < sources.length; i++) {
                List boxes = ((BoxElementSource) sources[i]).getResultBoxCE();
                SortableCell[] cells = new SortableCell[boxes.size()];
                for (int j = 0; j < cells.length; j++) {
                    BoxCellElement box = (BoxCellElement) boxes.get(j);
                    cells[j] = new SortableCell(box, sortKey(tce, box, formula));
                }
                Arrays.sort(cells, new SortOrderComparator(attr.getOrder()));
                for (int j = 0; j < cells.length; j++) {
                    // Result indexes are rewritten to the sorted order, starting at 1.
                    boxes.set(j, cells[j].getCell());
                    cells[j].getCell().mark_result_index(j + 1);
                }
            }
        }
    }

    private Object sortKey(TemplateCellElement tce, BoxCellElement box, String formula) {
        // Ancestors and the current cell are swapped in and restored in finally, so later
        // evaluations see the old state.
        Map oldAncestors = currentAncestors;
        currentAncestors = getAncestors(box);
        ColumnRow oldCR = calculator.getCurrentFromColumnRow();
        calculator.setCurrentFromColumnRow(ColumnRow.valueOf(tce.getColumn(), tce.getRow()));
        // The box's own value is visible to the sort formula as the current value.
        CurrentValueNameSpace ns = new CurrentValueNameSpace(valueOf(box));
        calculator.pushNameSpace(ns);
        try {
            return calculator.evalValue(formula);
        } catch (UtilEvalError e) {
            FRContext.getLogger().error("error happens at sort formula\nformula expression is " + formula
                    + "\nerror message is " + e.getMessage(), e);
            return null;
        } finally {
            calculator.removeNameSpace(ns);
            calculator.setCurrentFromColumnRow(oldCR);
            currentAncestors = oldAncestors;
        }
    }

    private List parentBoxes(TemplateCellElement parent) {
        List list = new ArrayList();
        if (parent != null) {
            BoxElementBlock pb = (BoxElementBlock) blockMap.get(parent);
            if (pb != null) {
                list.addAll(pb.getResultBoxes());
            }
        }
        // A single null stands for no parent, so every template cell gets at least one source.
        if (list.isEmpty()) {
            list.add(null);
        }
        return list;
    }

    /**
     * 两个父格的祖先合在一起, 有矛盾(同一模板格子的不同结果)时为null
     */
    private Map mergeAncestors(BoxCellElement l, BoxCellElement u) {
        Map map = new IdentityHashMap();
        if (l != null) {
            map.putAll(getAncestors(l));
        }
        if (u != null) {
            for (Iterator it = getAncestors(u).entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                Object old = map.get(entry.getKey());
                // Comparison is by identity: one template cell mapped to two different boxes is a
                // conflict.
                if (old != null && old != entry.getValue()) {
                    return null;
                }
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;
    }

    /**
     * 结果格及其所有父格: 模板格子 -> 结果格
     */
    private Map getAncestors(BoxCellElement box) {
        // Boxes from expansion are registered in expandSource. Any other box is computed here once
        // and cached.
        Map map = (Map) ancestorMap.get(box);
        if (map == null) {
            // 填报中追加的结果格: 由它的来源的父格算出
            BoxElementSource src = box.getBeFrom();
            map = src == null ? new IdentityHashMap() : mergeAncestors(
                    src.getLeftPE() instanceof BoxCellElement ? (BoxCellElement) src.getLeftPE() : null,
                    src.getUpPE() instanceof BoxCellElement ? (BoxCellElement) src.getUpPE() : null);
            // Conflicting parents give an empty map rather than null.
            if (map == null) {
                map = new IdentityHashMap();
            }
            if (src != null && src.get_ce_from() != null) {
                map.put(src.get_ce_from(), box);
            }
            ancestorMap.put(box, map);
        }
        return map;
    }

    /**
     * 格子的结果中可能与两个上下文相符的: 它的祖先格子在上下文中时, 只看那个结果格的子孙
     */
    private List candidates(TemplateCellElement tce, Map context1, Map context2) {
        List queue = new ArrayList();
        Set seen = new HashSet();
        // Breadth-first search over left and up parents. The first ancestor present in context1,
        // or else context2, limits the results to that box's descendants from this cell.
        queue.add(getLeftParent(tce));
        queue.add(getUpParent(tce));
        for (int i = 0; i < queue.size(); i++) {
            TemplateCellElement p = (TemplateCellElement) queue.get(i);
            // seen keeps a parent reachable along two paths from being visited twice.
            if (p == null || !seen.add(p)) {
                continue;
            }
            Object parentBox = context1.get(p);
            if (parentBox == null) {
                parentBox = context2.get(p);
            }
            // descendantIndex is filled by layout. Without an entry, the matched ancestor yields
            // an empty list.
            if (parentBox != null) {
                List descendants = (List) descendantIndex.get(parentBox);
                List list = new ArrayList();
                for (int j = 0; descendants != null && j < descendants.size(); j++) {
                    BoxCellElement child = (BoxCellElement) descendants.get(j);
                    if (child.getBeFrom() != null && child.getBeFrom().get_ce_from() == tce) {
                        list.add(child);
                    }
                }
                return list;
            }
            queue.add(getLeftParent(p));
            queue.add(getUpParent(p));
        }
        return ((BoxElementBlock) blockMap.get(tce)).getResultBoxes();
    }

    private void expandSource(TemplateCellElement tce, BoxElementSource source, Map ancestors) {
        BoxElementSource old_BE = current_BE;
        Map oldAncestors = currentAncestors;
        current_BE = source;
        currentAncestors = ancestors;
        ColumnRow oldCR = calculator.getCurrentFromColumnRow();
        calculator.setCurrentFromColumnRow(ColumnRow.valueOf(tce.getColumn(), tce.getRow()));
        try {
            List boxes = evaluate(tce, source);
            for (int i = 0; i < boxes.size(); i++) {
                BoxCellElement box = (BoxCellElement) boxes.get(i);
                box.setStyle(tce.getStyle());
                box.setCellGUIAttr(tce.getCellGUIAttr());
                box.setCellPageAttr(tce.getCellPageAttr());
                box.setNameHyperlinkGroup(tce.getNameHyperlinkGroup());
                box.setWidget(tce.getWidget());
                // insert_more_ce sets the box's source and result index and links it to its parent
                // boxes.
                source.insert_more_ce(box);
                // A copy of the source's ancestors plus this cell mapped to the new box.
                Map own = new IdentityHashMap(ancestors);
                own.put(tce, box);
                ancestorMap.put(box, own);
                applyPresent(tce, box);
            }
        } finally {
            calculator.setCurrentFromColumnRow(oldCR);
            current_BE = old_BE;
            currentAncestors = oldAncestors;
        }
    }

    /**
     * 求格子在当前父格下的值. 数据列按分组扩展, 公式结果是数组且格子要扩展时按数组扩展.
     * 至少有一个结果格, 没有数据时它的值为null.
     */
    private List evaluate(TemplateCellElement tce, BoxElementSource source) {
        List boxes = new ArrayList();
        Object value = tce.getValue();
        // Cells that do not expand keep all their values in one box.
        boolean expand = getDirection(tce) != 2;
        if (value instanceof DSColumn) {
            evaluateDSColumn(tce, (DSColumn) value, source, expand, boxes);
        } else if (value instanceof BaseFormula) {
            Object result = evaluateFormula((BaseFormula) value);
            // Marks a dataset function left for this source are removed here whether they are used
            // or not.
            int[][] marks = boxFactory.takeMarks(source);
            if (expand && result instanceof FArray) {
                FArray array = (FArray) result;
                for (int i = 0; i < array.length(); i++) {
                    // Row marks apply only when their count equals the array length. Otherwise the
                    // boxes carry no rows.
                    int[] rows = marks != null && marks.length == array.length() ? marks[i] : null;
                    boxes.add(boxFactory.createBox(array.elementAt(i), rows));
                }
            } else if (boxFactory.write && ((BaseFormula) value).isReserveOnWriteOrAnaly()) {
                // 填报时公式留在格子里, 改了它引用的格子后重算
                ResultFormula formula = new ResultFormula((BaseFormula) value);
                formula.setResult(result);
                boxes.add(boxFactory.createBox(formula, null));
            } else {
                boxes.add(boxFactory.createBox(result, null));
            }
        } else if (value instanceof SubReport) {
            boxes.add(boxFactory.createBox(executeSubReport((SubReport) value), null));
        } else if (value instanceof BaseChartCollection) {
            // 图表格子: 结果为图表在当前格子下算出的painter, 大小为模板格子的大小
            boxes.add(boxFactory.createBox(((BaseChartCollection) value).createChartPainterJustTableDataAndDealFormual(
                    calculator, cellWidth(tce), cellHeight(tce)), null));
        } else {
            boxes.add(boxFactory.createBox(value, null));
        }
        // There is always at least one box. The empty one has an empty row array, not null.
        if (boxes.isEmpty()) {
            boxes.add(boxFactory.createBox(null, new int[0]));
        }
        return boxes;
    }

    private void evaluateDSColumn(TemplateCellElement tce, DSColumn column, BoxElementSource source, boolean expand, List boxes) {
        // Without parameters the data is fetched and cached by name alone.
        DataModel rs = column.getParameters().length == 0 ? __s_name2ResultSet(column.getDSName())
                : name2ResultSet(column.getDSName(), evaluateParameters(column.getParameters()));
        if (rs == null) {
            return;
        }
        source.setSourceDSName(column.getDSName());
        source.setSourceResultSet(rs);
        int columnIndex = columnIndex(rs, column.getColumnName());
        // An unknown column leaves no boxes, and evaluate then adds one empty box.
        if (columnIndex < 0) {
            return;
        }
        // Rows are limited to those of parent results from the same data.
        int[] rowMap = cc_be_source(source, rs);
        Group[] groups = column.dealwith_condition_group_sort_select_result(rs, columnIndex, rowMap, calculator);
        if (groups == null || groups.length == 0) {
            return;
        }
        if (expand) {
            for (int i = 0; i < groups.length; i++) {
                boxes.add(boxFactory.createBox(groups[i].getValue(), groups[i].getArray()));
            }
        } else {
            // 不扩展时所有分组放在一个格子里
            IntList all = new IntList();
            FArray values = new FArray();
            for (int i = 0; i < groups.length; i++) {
                values.add(groups[i].getValue());
                int[] rows = groups[i].getArray();
                for (int j = 0; rows != null && j < rows.length; j++) {
                    all.add(rows[j]);
                }
            }
            // One group keeps its plain value, and several groups become an array. Rows of all
            // groups are joined in group order.
            boxes.add(boxFactory.createBox(groups.length == 1 ? groups[0].getValue() : values, all.toArray()));
        }
    }

    private int cellWidth(TemplateCellElement tce) {
        int width = 0;
        for (int i = 0; i < tce.getColumnSpan(); i++) {
            // Sum over the spanned columns. Example: a cell spanning two columns of 80 px each
            // gets 160 px.
            width += elementCase.getColumnWidth(tce.getColumn() + i).toPixI(PIXEL_RESOLUTION);
        }
        return width;
    }

    private int cellHeight(TemplateCellElement tce) {
        int height = 0;
        for (int i = 0; i < tce.getRowSpan(); i++) {
            height += elementCase.getRowHeight(tce.getRow() + i).toPixI(PIXEL_RESOLUTION);
        }
        return height;
    }

    /**
     * 子报表格子执行它自己的模板: 参数为子报表的键值(公式在当前格子下求值), 继承时先取本报表的参数
     */
    private Object executeSubReport(SubReport subReport) {
        if (subReport.getPackee() == null) {
            return null;
        }
        Map ps = new HashMap();
        // Own parameters are copied first, so the subreport's keys override ones with the same
        // name.
        if (subReport.isExtendOwnerParameters() && parameterMap != null) {
            ps.putAll(parameterMap);
        }
        KV[] kvs = subReport.getParameterKVS();
        for (int i = 0; kvs != null && i < kvs.length; i++) {
            if (kvs[i] == null) {
                continue;
            }
            Object v = kvs[i].getValue();
            // Formula values are computed in the current cell's context before the subreport runs.
            ps.put(kvs[i].getKey(), v instanceof BaseFormula ? evaluateFormula((BaseFormula) v) : v);
        }
        return subReport.execute(ps);
    }

    private Object evaluateFormula(BaseFormula formula) {
        try {
            // 模板中的公式为多次执行共用, 结果不记在公式上
            return calculator.evalValue(formula.getPureContent());
        } catch (UtilEvalError e) {
            FRContext.getLogger().error("error happens at calculate formula\nformula expression is "
                    + formula.getContent() + "\nerror message is " + e.getMessage(), e);
            // An error is logged and gives null, so one bad formula does not stop execution.
            return null;
        }
    }

    private void applyPresent(TemplateCellElement tce, BoxCellElement box) {
        Present present = tce.getPresent();
        if (present == null) {
            return;
        }
        box.setPresent(present);
        presentValue(box);
    }

    private void presentValue(BoxCellElement box) {
        try {
            // Errors are logged, and the present value is then left as it was.
            box.setPresentValue(box.getPresent().present(valueOf(box), calculator));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    private void applyHighlights(ElementCase result) {
        // Highlight formulas see the result as the element case. finally restores the template.
        calculator.setAttribute(ElementCase.KEY, result);
        try {
            for (int i = 0; i < templateCells.size(); i++) {
                TemplateCellElement tce = (TemplateCellElement) templateCells.get(i);
                if (tce.getHighlightGroup() == null || tce.getHighlightGroup().size() == 0) {
                    continue;
                }
                List boxes = ((BoxElementBlock) blockMap.get(tce)).getResultBoxes();
                for (int j = 0; j < boxes.size(); j++) {
                    BoxCellElement box = (BoxCellElement) boxes.get(j);
                    // A result that is not the box at its own layout position was not placed, and
                    // is skipped.
                    if (boxCase.getBox(box.getRow(), box.getColumn()) != box) {
                        continue;
                    }
                    Map oldAncestors = currentAncestors;
                    currentAncestors = getAncestors(box);
                    ColumnRow oldCR = calculator.getCurrentFromColumnRow();
                    calculator.setCurrentFromColumnRow(ColumnRow.valueOf(tce.getColumn(), tce.getRow()));
                    CurrentValueNameSpace ns = new CurrentValueNameSpace(valueOf(box));
                    calculator.pushNameSpace(ns);
                    Present oldPresent = box.getPresent();
                    Object oldValue = box.getValue();
                    try {
                        tce.getHighlightGroup().action(box, calculator);
                        // 高亮换了形态或值时, 形态的结果重新求
                        if (box.getPresent() != null && (box.getPresent() != oldPresent || box.getValue() != oldValue)) {
                            presentValue(box);
                        }
                    } finally {
                        calculator.removeNameSpace(ns);
                        calculator.setCurrentFromColumnRow(oldCR);
                        currentAncestors = oldAncestors;
                    }
                }
            }
        } finally {
            calculator.setAttribute(ElementCase.KEY, elementCase);
        }
    }

    // ------------------------------------------------------------------ 数据

    private static int[] allRows(DataModel rs) {
        try {
            // Null data gives no rows. A read error is logged and also gives no rows.
            return rs == null ? new int[0] : IntList.range(rs.getRowCount());
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return new int[0];
        }
    }

    private static int columnIndex(DataModel rs, String name) {
        if (name == null) {
            return -1;
        }
        try {
            // Names match ignoring case, and the first match wins.
            for (int i = 0, len = rs.getColumnCount(); i < len; i++) {
                if (name.equalsIgnoreCase(rs.getColumnName(i))) {
                    return i;
                }
            }
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        // "#2"这样的写法表示第2列
        if (name.startsWith("#")) {
            try {
                // Example: '#2' gives index 1. A column actually named '#2' is matched by the loop
                // above first.
                return Integer.parseInt(name.substring(1)) - 1;
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * 名字对应的数据, 每个名字只取一次
     */
    public DataModel __s_name2ResultSet(String name) {
        return name2ResultSet(name, null);
    }

    /**
     * 名字对应的数据, 带着数据列给的参数(动态参数)取. 名字和参数都相同的只取一次.
     */
    private DataModel name2ResultSet(String name, Map parameters) {
        if (name == null) {
            return null;
        }
        // Example: name ds1 with parameters {p=1} gives key 'ds1{p=1}'. Empty parameters share the
        // cache entry of the plain name.
        String key = parameters == null || parameters.isEmpty() ? name : name + parameters;
        if (dataModelMap.containsKey(key)) {
            return (DataModel) dataModelMap.get(key);
        }
        DataModel dm = null;
        TableData td = DataCoreUtils.getTableData(calculator, name);
        if (td != null) {
            // Dynamic parameters are visible only while the data model is created.
            ExecuteParameterMapNameSpace ns = parameters == null ? null : ExecuteParameterMapNameSpace.create(parameters);
            if (ns != null) {
                calculator.pushNameSpace(ns);
            }
            try {
                dm = td.createDataModel(calculator);
            } finally {
                if (ns != null) {
                    calculator.removeNameSpace(ns);
                }
            }
            if (dm != null) {
                usedDataModels.add(dm);
            }
        }
        // Null is cached as well, so a missing table is not looked up again.
        dataModelMap.put(key, dm);
        return dm;
    }

    /**
     * 数据列的参数在当前格子下的值, 公式参数先计算
     */
    private Map evaluateParameters(Parameter[] parameters) {
        // Insertion order is kept, so the same parameters in the same order give the same cache
        // key.
        Map map = new LinkedHashMap();
        for (int i = 0; i < parameters.length; i++) {
            Object value = parameters[i].getValue();
            if (value instanceof BaseFormula) {
                value = evaluateFormula((BaseFormula) value);
            }
            map.put(parameters[i].getName(), value);
        }
        return map;
    }

    /**
     * 同__s_name2ResultSet, 给只读取一次的数据集函数用
     */
    public DataModel __us_name2ResultSet(String name) {
        return __s_name2ResultSet(name);
    }

    /**
     * 数据集名字的处理: 去掉两边的空白和引号. 返回{名字, 已确定的数据(没有为null)}
     */
    public Object[] dealWithDsName(String name) {
        String n = name == null ? null : name.trim();
        // Only a matching pair of quotes is removed: "a" becomes a, but "a stays as it is.
        if (n != null && n.length() > 1 && (n.charAt(0) == '"' || n.charAt(0) == '\'') && n.charAt(n.length() - 1) == n.charAt(0)) {
            n = n.substring(1, n.length() - 1);
        }
        // The second element is null here.
        return new Object[]{n, null};
    }

    /**
     * 来源的父格中用到这个数据集时, 取那份数据
     */
    public DataModel cc_be_source_resultset(BoxElementSource be, String name) {
        if (be == null || name == null) {
            return null;
        }
        PositionElement[] parents = new PositionElement[]{be.getLeftPE(), be.getUpPE()};
        for (int i = 0; i < parents.length; i++) {
            PositionElement pe = parents[i];
            // The left chain from the left parent is searched first, then the left chain from the
            // up parent. The first source with this name and data wins.
            while (pe instanceof BoxCellElement) {
                BoxElementSource src = ((BoxCellElement) pe).getBeFrom();
                if (src != null && name.equals(src.getSourceDSName()) && src.getSourceResultSet() != null) {
                    return src.getSourceResultSet();
                }
                // After the first step, only left parents are followed.
                pe = src == null ? null : src.getLeftPE();
            }
        }
        return null;
    }

    /**
     * 结果格(及其父格)中最近的同一数据的分组行, 没有时为全部行
     */
    public static int[] cc_ce_source(BoxCellElement box, DataModel rs) {
        int[] rows = relatedRows(box, rs);
        return rows == null ? allRows(rs) : rows;
    }

    /**
     * 来源的左父格和上父格中同一数据的分组行的交集, 都没有时为全部行
     */
    public static int[] cc_be_source(BoxElementSource be, DataModel rs) {
        int[] left = be.getLeftPE() instanceof BoxCellElement ? relatedRows((BoxCellElement) be.getLeftPE(), rs) : null;
        int[] up = be.getUpPE() instanceof BoxCellElement ? relatedRows((BoxCellElement) be.getUpPE(), rs) : null;
        // Null from both sides means no related data, so all rows are used. An empty array means
        // related data with no rows.
        int[] rows = intersect(left, up);
        return rows == null ? allRows(rs) : rows;
    }

    /**
     * 结果格及其所有父格中, 同一数据的分组行的交集; 都不是这份数据时为null
     */
    private static int[] relatedRows(BoxCellElement box, DataModel rs) {
        BoxElementSource src = box.getBeFrom();
        // The data model is compared by identity, which the name cache makes the same object for
        // the same name.
        int[] own = src != null && src.getSourceResultSet() == rs ? box.getRows() : null;
        int[] left = src != null && src.getLeftPE() instanceof BoxCellElement ? relatedRows((BoxCellElement) src.getLeftPE(), rs) : null;
        int[] up = src != null && src.getUpPE() instanceof BoxCellElement ? relatedRows((BoxCellElement) src.getUpPE(), rs) : null;
        return intersect(own, intersect(left, up));
    }

    /**
     * Null means no restriction, so intersect(null, b) is b. Otherwise a's order is kept: {3, 1,
     * 2} and {2, 3} give {3, 2}.
     */
    private static int[] intersect(int[] a, int[] b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        Set set = new HashSet();
        for (int i = 0; i < b.length; i++) {
            set.add(new Integer(b[i]));
        }
        IntList list = new IntList();
        for (int i = 0; i < a.length; i++) {
            if (set.contains(new Integer(a[i]))) {
                list.add(a[i]);
            }
        }
        return list.toArray();
    }

    /**
     * 数据集函数中的列: 列名, 或从1开始的列号
     */
    public static int fn_cc_column_index(Node node, DataModel rs, Calculator c) {
        if (node == null || rs == null) {
            return -1;
        }
        // A node whose text names a column is used before any evaluation.
        int index = columnIndex(rs, node.toString());
        if (index >= 0) {
            return index;
        }
        try {
            Object value = c.evalValue(node);
            if (value instanceof Number) {
                // A numeric result counts from 1: 3 gives index 2.
                return ((Number) value).intValue() - 1;
            }
            return value == null ? -1 : columnIndex(rs, value.toString());
        } catch (UtilEvalError e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return -1;
        }
    }

    /**
     * 数据集函数的结果按值分组(相同的值只留一个), 记下每组的行, 格子扩展时每组一个结果格
     */
    public static Object fn_gmark_rebuild_result(Object[] result, int[] rows, BoxElementSource be, BoxFactory factory) {
        Map groups = new LinkedHashMap();
        for (int i = 0; i < result.length; i++) {
            // Null results form their own group and turn back into null in the array. Example: [a,
            // b, a, null] on rows [4, 5, 6, 7] give values [a, b, null] and marks {4, 6}, {5},
            // {7}.
            Object key = result[i] == null ? NULL_GROUP : result[i];
            IntList list = (IntList) groups.get(key);
            if (list == null) {
                list = new IntList();
                groups.put(key, list);
            }
            // rows must be at least as long as result, one data row per result value.
            list.add(rows[i]);
        }
        FArray array = new FArray();
        int[][] marks = new int[groups.size()][];
        int k = 0;
        for (Iterator it = groups.entrySet().iterator(); it.hasNext(); k++) {
            Map.Entry entry = (Map.Entry) it.next();
            array.add(entry.getKey() == NULL_GROUP ? null : entry.getKey());
            marks[k] = ((IntList) entry.getValue()).toArray();
        }
        if (be != null && factory != null) {
            // Stored for evaluate, which takes them when it builds this source's boxes.
            factory.putMarks(be, marks);
        }
        return array;
    }

    /**
     * 数据集函数的结果逐行保留, 格子扩展时每行一个结果格
     */
    public static Object fn_smark_rebuild_result(Object[] result, int[] rows, BoxElementSource be, BoxFactory factory) {
        int[][] marks = new int[result.length][];
        for (int i = 0; i < result.length; i++) {
            // One mark per result, in result order. Example: rows {7, 9} give marks {7}, {9}.
            marks[i] = new int[]{rows[i]};
        }
        if (be != null && factory != null) {
            factory.putMarks(be, marks);
        }
        return new FArray(result);
    }

    private static final Object NULL_GROUP = new Object();

    /**
     * 正在计算的来源
     */
    public BoxElementSource last_cur_cc_BE() {
        return current_BE;
    }

    /**
     * 正在计算的位置
     */
    public PositionElement current_cc_PE() {
        return current_BE;
    }

    // ------------------------------------------------------------------ 引用

    /**
     * 格子或区域对应的结果格. 正在计算时只取与当前格子相关的结果; 在结果表上求值(填报的校验和提交)时,
     * 计算器的当前格子是结果格, 只取与它相关的结果.
     */
    public List resolveColumnRowRange(ColumnRowRange range) {
        int[] intervals = RangeHelper.intervals(range);
        List list = new ArrayList();
        // An invalid range, or a chart block, gives no results.
        if (intervals[0] == Integer.MAX_VALUE || elementCase == null) {
            return list;
        }
        Map context = currentAncestors;
        ColumnRow cr = calculator.getCurrentFromColumnRow();
        // Outside a computation, the calculator's current cell is looked up in the result, and its
        // ancestors become the context.
        BoxCellElement current = context == null && cr != null ? boxCase.getBox(cr.getRow(), cr.getColumn()) : null;
        if (current != null) {
            context = getAncestors(current);
        }
        for (Iterator it = elementCase.intersect(intervals[0], intervals[1], intervals[2], intervals[3]); it.hasNext(); ) {
            TemplateCellElement tce = (TemplateCellElement) it.next();
            // Referenced cells are expanded on demand, so a reference may run ahead of template
            // order.
            BoxElementBlock beb = expandBlock(tce);
            if (beb == null) {
                continue;
            }
            List boxes = beb.getResultBoxes();
            for (int i = 0; i < boxes.size(); i++) {
                BoxCellElement box = (BoxCellElement) boxes.get(i);
                // With no context, every result counts.
                if (context == null || consistent(box, context)) {
                    list.add(box);
                }
            }
        }
        return list;
    }

    /**
     * 以anchor为当前格子, 取模板位置cr对应的结果格
     */
    public List resolveBoxColumnRow(ColumnRow cr, BoxCellElement anchor) {
        Map old = currentAncestors;
        // An empty map as context keeps every result and bypasses the calculator's current cell.
        currentAncestors = anchor == null ? new IdentityHashMap() : getAncestors(anchor);
        try {
            return resolveColumnRowRange(ColumnRowRange.columnRow2Range(cr));
        } finally {
            currentAncestors = old;
        }
    }

    /**
     * 模板位置cr对应的全部结果格
     */
    public List resolveColumnRowByDefaultLocation(ColumnRow cr) {
        return resolveBoxColumnRow(cr, null);
    }

    /**
     * 别的表(块)中的格子: 先执行那张表, 再取它的结果格
     */
    public Object resolveIntervalLiteral(SequenceExecutor executor, Atom atom, String sheetName) {
        if (executor == null || !(atom instanceof ColumnRowRange)) {
            return null;
        }
        int index = executor.getTargetIndexByTargetName(sheetName);
        if (index < 0) {
            return null;
        }
        executor.executeTarget(index);
        SheetExecutor target = executor.getExecutor(index);
        if (!(target instanceof SheetEngine)) {
            return null;
        }
        if (!((SheetEngine) target).expandedAll) {
            // 不在这次执行之列的表, 被引用时也要扩展
            target.execute4Expand(null);
        }
        // Only the start of the range is used.
        List boxes = ((SheetEngine) target).resolveColumnRowByDefaultLocation(
                ((ColumnRowRange) atom).getFrom().getTargetColumnRow());
        return boxes.toArray(new BoxCellElement[boxes.size()]);
    }

    private boolean consistent(BoxCellElement box, Map context) {
        for (Iterator it = getAncestors(box).entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            Object other = context.get(entry.getKey());
            // Template cells missing from the context are ignored. Only a different box for a
            // shared cell excludes the result.
            if (other != null && other != entry.getValue()) {
                return false;
            }
        }
        return true;
    }

    private static Object valueOf(BoxCellElement box) {
        Object v = box.getValue();
        // Formulas kept in cells are read through their stored result.
        return v instanceof BaseFormula ? ((BaseFormula) v).getResult() : v;
    }

    /**
     * 对一个结果格的所有子孙格(按家谱)执行
     */
    public void iterateFamilyMembers(BoxCellElement box, FamilyMemberEachAction action) {
        List sons = sonBoxLists(box);
        for (int i = 0; i < sons.size(); i++) {
            List list = (List) sons.get(i);
            for (int j = 0; j < list.size(); j++) {
                // Depth-first: each child is visited before its own descendants.
                action.run((BoxCellElement) list.get(j));
                iterateFamilyMembers((BoxCellElement) list.get(j), action);
            }
        }
    }

    /**
     * 对一个结果格的每个子格子(模板中的一个子格)的结果列表执行
     */
    public void iterateFamilyMembers(BoxCellElement box, FamilyMemberAction action) {
        List sons = sonBoxLists(box);
        for (int i = 0; i < sons.size(); i++) {
            action.runArray((List) sons.get(i));
        }
    }

    /**
     * 填报中按结果格接口遍历, 结果格都是BoxCellElement
     */
    public void iterateFamilyMembers(BoxCEProvider box, FamilyMemberEachAction action) {
        iterateFamilyMembers((BoxCellElement) box, action);
    }

    public void iterateFamilyMembers(BoxCEProvider box, FamilyMemberAction action) {
        iterateFamilyMembers((BoxCellElement) box, action);
    }

    private List sonBoxLists(BoxCellElement box) {
        List result = new ArrayList();
        BoxElementSource src = box.getBeFrom();
        TemplateCellElement tce = src == null ? null : src.get_ce_from();
        FamilyNode node = tce == null ? null : getCellFamilyMember(tce.getColumn(), tce.getRow());
        if (node == null) {
            return result;
        }
        for (int i = 0; i < node.children.size(); i++) {
            FamilyNode child = (FamilyNode) node.children.get(i);
            BoxElementBlock beb = (BoxElementBlock) blockMap.get(child.position);
            if (beb == null) {
                continue;
            }
            List boxes = new ArrayList();
            List all = beb.getResultBoxes();
            for (int j = 0; j < all.size(); j++) {
                BoxCellElement b = (BoxCellElement) all.get(j);
                // A child result belongs here when this box is its left or up parent directly.
                if (b.getLeftPE() == box || b.getUpPE() == box) {
                    boxes.add(b);
                }
            }
            // Children with no results under this box are left out, so no list is empty.
            if (!boxes.isEmpty()) {
                result.add(boxes);
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ 排版

    /**
     * 结果中的一行(列): 对应的模板行(列), 以及这一行上各个扩展格子取的结果
     */
    private static class Line {
        /**
         * Template row or column this line was copied from.
         */
        private int index;
        /**
         * Template cell mapped to the result chosen for it on this line.
         */
        private Map context;

        private Line(int index, Map context) {
            this.index = index;
            this.context = context;
        }
    }

    void layout() {
        // Rebuilt at every layout, since fill may have added boxes since the last one.
        descendantIndex.clear();
        for (int t = 0; t < templateCells.size(); t++) {
            List boxes = ((BoxElementBlock) blockMap.get(templateCells.get(t))).getResultBoxes();
            for (int i = 0; i < boxes.size(); i++) {
                BoxCellElement box = (BoxCellElement) boxes.get(i);
                for (Iterator it = getAncestors(box).values().iterator(); it.hasNext(); ) {
                    Object ancestor = it.next();
                    if (ancestor == box) {
                        continue;
                    }
                    List list = (List) descendantIndex.get(ancestor);
                    if (list == null) {
                        list = new ArrayList();
                        descendantIndex.put(ancestor, list);
                    }
                    list.add(box);
                }
            }
        }
        List rows = new ArrayList();
        List columns = new ArrayList();
        // Rows and columns are generated separately. A cell goes where a row's context and a
        // column's context agree on one box.
        generate(VERTICAL, 0, elementCase.getRowCount(), null, new IdentityHashMap(), rows);
        generate(HORIZONTAL, 0, elementCase.getColumnCount(), null, new IdentityHashMap(), columns);
        int[] rowMap = new int[rows.size()];
        for (int i = 0; i < rowMap.length; i++) {
            rowMap[i] = ((Line) rows.get(i)).index;
        }
        int[] columnMap = new int[columns.size()];
        for (int i = 0; i < columnMap.length; i++) {
            columnMap[i] = ((Line) columns.get(i)).index;
        }
        // Each layout makes a fresh box case, so callers must fetch it again through getBoxCase.
        boxCase = new BoxCase(this);
        boxCase.setRowIndexArray(rowMap);
        boxCase.setColumnIndexArray(columnMap);
        Map rowsOfTemplate = linesByIndex(rows);
        Map columnsOfTemplate = linesByIndex(columns);
        // A box is placed once, at the first row and column pair that finds it. Its span covers
        // the following lines.
        Set placed = new HashSet();
        for (int t = 0; t < templateCells.size(); t++) {
            TemplateCellElement tce = (TemplateCellElement) templateCells.get(t);
            List rs = (List) rowsOfTemplate.get(new Integer(tce.getRow()));
            List cs = (List) columnsOfTemplate.get(new Integer(tce.getColumn()));
            // A template row or column with no generated line, such as a copy that had no results,
            // gives the cell no place.
            if (rs == null || cs == null) {
                continue;
            }
            for (int i = 0; i < rs.size(); i++) {
                int ri = ((Integer) rs.get(i)).intValue();
                Line rl = (Line) rows.get(ri);
                for (int j = 0; j < cs.size(); j++) {
                    int cj = ((Integer) cs.get(j)).intValue();
                    Line cl = (Line) columns.get(cj);
                    BoxCellElement box = findBox(tce, rl.context, cl.context);
                    if (box == null || placed.contains(box)) {
                        continue;
                    }
                    placed.add(box);
                    box.setRow(ri);
                    box.setColumn(cj);
                    box.setRowSpan(span(rows, ri, tce.getRow(), tce.getRowSpan(), box));
                    box.setColumnSpan(span(columns, cj, tce.getColumn(), tce.getColumnSpan(), box));
                    boxCase.setBox(box, ri, cj);
                }
            }
        }
        // In fill mode, sources are ordered and formulas are rewritten against final positions, so
        // this runs after placement.
        if (boxFactory.write) {
            for (int t = 0; t < templateCells.size(); t++) {
                ((BoxElementBlock) blockMap.get(templateCells.get(t))).orderSources();
            }
            relateFormulas();
        }
    }

    /**
     * 填报: 格子里的公式改写为引用结果中的格子, 并记下公式格与它引用的格子的关系, 改了格子后按关系重算
     */
    private void relateFormulas() {
        // Without an executor the sheet index is 0.
        final int sheetIndex = sheetSequenceExecutor == null ? 0 : sheetSequenceExecutor.getCurrentExecutorIndex(this);
        calculator.setAttribute(ExTool.TAG, new ExTool() {
            public ColumnRowRange exColumnRowRange(ColumnRow cellKey, ColumnRowRange range) {
                // cellKey is the formula box's position in the result.
                BoxCellElement formulaBox = boxCase.getBox(cellKey.getRow(), cellKey.getColumn());
                Map oldAncestors = currentAncestors;
                currentAncestors = getAncestors(formulaBox);
                List boxes;
                try {
                    boxes = resolveColumnRowRange(range);
                } finally {
                    currentAncestors = oldAncestors;
                }
                int c1 = Integer.MAX_VALUE, r1 = Integer.MAX_VALUE, c2 = -1, r2 = -1;
                for (int i = 0; i < boxes.size(); i++) {
                    BoxCellElement box = (BoxCellElement) boxes.get(i);
                    // Results that are not placed are neither related nor counted in the range.
                    if (boxCase.getBox(box.getRow(), box.getColumn()) != box) {
                        continue;
                    }
                    c1 = Math.min(c1, box.getColumn());
                    r1 = Math.min(r1, box.getRow());
                    c2 = Math.max(c2, box.getColumn());
                    r2 = Math.max(r2, box.getRow());
                    relationGroup(formulaBox).addPrecedent(box, sheetIndex);
                    relationGroup(box).addDependent(formulaBox, sheetIndex);
                }
                // With no placed result, the range stays as written.
                if (c2 < 0) {
                    return range;
                }
                ColumnRowLiteral from = new ColumnRowLiteral(ColumnRow.valueOf(c1, r1));
                // The rewritten range covers all placed results. Example: boxes at (2,3) and (4,5)
                // give (2,3) to (4,5), and a single box gives one cell.
                return c1 == c2 && r1 == r2 ? new ColumnRowRange(from, null)
                        : new ColumnRowRange(from, new ColumnRowLiteral(ColumnRow.valueOf(c2, r2)));
            }
        });
        try {
            for (Iterator it = boxCase.cellIterator(); it.hasNext(); ) {
                BoxCellElement box = (BoxCellElement) it.next();
                if (box.getValue() instanceof ResultFormula) {
                    ResultFormula formula = (ResultFormula) box.getValue();
                    formula.setTransferContent(calculator.exStatement(ColumnRow.valueOf(box.getColumn(), box.getRow()), formula.getPureContent()));
                }
            }
        } finally {
            // Removed in finally, so later evaluation does not rewrite references.
            calculator.removeAttribute(ExTool.TAG);
        }
    }

    private RelationGroup relationGroup(BoxCellElement box) {
        // The key comes from the result position, so a box moved by a later relayout maps to
        // another key.
        long key = ColumnRow.toLongValue(box.getColumn(), box.getRow());
        RelationGroup group = (RelationGroup) write_relation_map.get(key);
        if (group == null) {
            group = new RelationGroup(box);
            write_relation_map.put(key, group);
        }
        return group;
    }

    /**
     * Template index mapped to the list positions where that index appears.
     */
    private static Map linesByIndex(List lines) {
        Map map = new HashMap();
        for (int i = 0; i < lines.size(); i++) {
            Integer key = new Integer(((Line) lines.get(i)).index);
            List list = (List) map.get(key);
            if (list == null) {
                list = new ArrayList();
                map.put(key, list);
            }
            list.add(new Integer(i));
        }
        return map;
    }

    private BoxCellElement findBox(TemplateCellElement tce, Map rowContext, Map columnContext) {
        // A box already chosen for this cell in either context decides. Otherwise the first
        // candidate consistent with both contexts is used.
        Object own = rowContext.get(tce);
        if (own == null) {
            own = columnContext.get(tce);
        }
        if (own != null) {
            BoxCellElement box = (BoxCellElement) own;
            return consistent(box, rowContext) && consistent(box, columnContext) ? box : null;
        }
        List boxes = candidates(tce, rowContext, columnContext);
        for (int i = 0; i < boxes.size(); i++) {
            BoxCellElement box = (BoxCellElement) boxes.get(i);
            if (consistent(box, rowContext) && consistent(box, columnContext)) {
                return box;
            }
        }
        return null;
    }

    /**
     * 从第start行(列)起, 连续属于模板区间[from, from + span)且与结果格相符的行(列)数
     */
    private int span(List lines, int start, int from, int span, BoxCellElement box) {
        int n = 0;
        for (int i = start; i < lines.size(); i++) {
            Line line = (Line) lines.get(i);
            if (line.index < from || line.index >= from + span || !consistent(box, line.context)) {
                break;
            }
            n++;
        }
        // At least 1, even when the first line does not match.
        return Math.max(n, 1);
    }

    /**
     * 生成[from, to)之间的行(列). 从某行开始的扩展格子把它所占的行复制若干份, 每份取它的一个结果.
     */
    private void generate(int direction, int from, int to, Set owners, Map context, List out) {
        int r = from;
        while (r < to) {
            List starters = new ArrayList();
            int span = 0;
            for (int i = 0; i < templateCells.size(); i++) {
                TemplateCellElement tce = (TemplateCellElement) templateCells.get(i);
                // Only cells that expand in this direction, start at r, and were not already
                // chosen by an enclosing copy.
                if (getDirection(tce) != direction || start(tce, direction) != r || context.containsKey(tce)) {
                    continue;
                }
                int s = length(tce, direction);
                // A cell reaching past the end of this range cannot start here.
                if (r + s > to) {
                    continue;
                }
                TemplateCellElement owner = effectiveOwner(tce, direction);
                // At top level, only cells with no owner in this direction qualify. When nested,
                // only cells owned by a starter of the enclosing level qualify.
                if (owners == null ? owner != null : !owners.contains(owner)) {
                    continue;
                }
                starters.add(tce);
                span = Math.max(span, s);
            }
            // A plain line is emitted once with the current context.
            if (starters.isEmpty()) {
                out.add(new Line(r, context));
                r++;
                continue;
            }
            List lists = new ArrayList();
            int copies = 0;
            for (int i = 0; i < starters.size(); i++) {
                TemplateCellElement tce = (TemplateCellElement) starters.get(i);
                List all = candidates(tce, context, context);
                List matched = new ArrayList();
                for (int j = 0; j < all.size(); j++) {
                    if (consistent((BoxCellElement) all.get(j), context)) {
                        matched.add(all.get(j));
                    }
                }
                lists.add(matched);
                // The longest list sets the copy count. Example: 3 and 2 matches give 3 copies,
                // and the third copy leaves the second cell unchosen.
                copies = Math.max(copies, matched.size());
            }
            Set newOwners = new HashSet(starters);
            for (int c = 0; c < copies; c++) {
                Map ctx = new IdentityHashMap(context);
                for (int i = 0; i < starters.size(); i++) {
                    List matched = (List) lists.get(i);
                    if (c < matched.size()) {
                        ctx.put(starters.get(i), matched.get(c));
                    }
                }
                // Each copy regenerates the whole span, so nested expansions unfold inside it.
                generate(direction, r, r + span, newOwners, ctx, out);
            }
            r += span;
        }
    }

    private static int start(TemplateCellElement tce, int direction) {
        return direction == VERTICAL ? tce.getRow() : tce.getColumn();
    }

    private static int length(TemplateCellElement tce, int direction) {
        return direction == VERTICAL ? tce.getRowSpan() : tce.getColumnSpan();
    }

    /**
     * 同方向扩展的父格中, 最近的一个区间包含了这个格子的区间的
     */
    private TemplateCellElement effectiveOwner(TemplateCellElement tce, int direction) {
        // Vertical owners are searched along left parents, horizontal owners along up parents.
        TemplateCellElement p = direction == VERTICAL ? getLeftParent(tce) : getUpParent(tce);
        Set seen = new HashSet();
        while (p != null && seen.add(p)) {
            // The owner's interval must cover the cell's. Example: owner at row 2 with span 4
            // covers a cell at row 3 with span 2.
            if (getDirection(p) == direction && start(p, direction) <= start(tce, direction)
                    && start(p, direction) + length(p, direction) >= start(tce, direction) + length(tce, direction)) {
                return p;
            }
            p = direction == VERTICAL ? getLeftParent(p) : getUpParent(p);
        }
        return null;
    }

    // ------------------------------------------------------------------ 内部类

    /**
     * 公式中引用格子: 取与正在计算的格子相关的结果格的值, 一个时为值本身, 多个时为数组
     */
    private class EngineNameSpace extends AbstractNameSpace {
        public Object getVariable(Object var, CalculatorProvider cal) {
            if (var instanceof DatasetFunctionCall) {
                // 数据集函数取与正在计算的格子相关的行
                return new SEDataSetFunction(SheetEngine.this).resolveDatasetFunction((DatasetFunctionCall) var);
            }
            if (var instanceof SheetIntervalLiteral) {
                SheetIntervalLiteral literal = (SheetIntervalLiteral) var;
                return valuesOf((BoxCellElement[]) resolveIntervalLiteral(sheetSequenceExecutor, literal.getSheetAtom(), literal.getSheetName()));
            }
            if (var instanceof BlockIntervalLiteral) {
                BlockIntervalLiteral literal = (BlockIntervalLiteral) var;
                return valuesOf((BoxCellElement[]) resolveIntervalLiteral(sheetSequenceExecutor, literal.getBlockAtom(), literal.getBlockName()));
            }
            // Other variables, and any variable in a chart block, resolve to null.
            if (!(var instanceof ColumnRowRange) || elementCase == null) {
                return null;
            }
            List boxes = resolveColumnRowRange((ColumnRowRange) var);
            // One result of a single-cell reference gives its value directly. Otherwise valuesOf
            // gives null for none, or an array.
            if (boxes.size() == 1 && ((ColumnRowRange) var).getTo() == null) {
                return valueOf((BoxCellElement) boxes.get(0));
            }
            return valuesOf((BoxCellElement[]) boxes.toArray(new BoxCellElement[boxes.size()]));
        }

        /**
         * 没有为null, 一个为它的值, 多个为数组
         */
        private Object valuesOf(BoxCellElement[] boxes) {
            if (boxes == null || boxes.length == 0) {
                return null;
            }
            if (boxes.length == 1) {
                return valueOf(boxes[0]);
            }
            FArray array = new FArray();
            for (int i = 0; i < boxes.length; i++) {
                array.add(valueOf(boxes[i]));
            }
            return array;
        }
    }

    /**
     * 创建来源, 记下数据集函数为来源分好的行
     */
    public static class BoxFactory {

        private Map marks = new IdentityHashMap();
        /**
         * Set by execute4Expand from the actor.
         */
        private boolean write = false;

        void setWrite(boolean write) {
            this.write = write;
        }

        /**
         * 结果格子: 填报时为填报格子
         */
        public BoxCellElement createBox(Object value, int[] rows) {
            return write ? new BCE_WRITE(value, rows) : new BoxCellElement(value, rows);
        }

        public BoxElementSource createBE(PositionElement left, PositionElement up) {
            return new BoxElementSource(left, up);
        }

        void putMarks(BoxElementSource be, int[][] rows) {
            marks.put(be, rows);
        }

        int[][] takeMarks(BoxElementSource be) {
            // Marks are removed on read, so a source's marks are used once.
            return (int[][]) marks.remove(be);
        }
    }

    /**
     * 记着每个结果行(列)来自模板哪一行(列)的格子集合
     */
    public static class RowMappedCellCase extends DefaultCellCase {

        private int[] rowIndexArray = new int[0];
        private int[] columnIndexArray = new int[0];

        public int[] getRowIndexArray() {
            return rowIndexArray;
        }

        public void setRowIndexArray(int[] rowIndexArray) {
            this.rowIndexArray = rowIndexArray;
        }

        public int[] getColumnIndexArray() {
            return columnIndexArray;
        }

        public void setColumnIndexArray(int[] columnIndexArray) {
            this.columnIndexArray = columnIndexArray;
        }

        /**
         * 结果第row行来自模板的第几行, 超出时为-1
         */
        public int getSettingRow(int row) {
            // Rows outside the mapping give -1.
            return row >= 0 && row < rowIndexArray.length ? rowIndexArray[row] : -1;
        }

        public int getSettingColumn(int column) {
            return column >= 0 && column < columnIndexArray.length ? columnIndexArray[column] : -1;
        }
    }

    /**
     * 扩展后的结果格子
     */
    public static class BoxCase extends RowMappedCellCase {

        private SheetEngine engine;

        BoxCase(SheetEngine engine) {
            this.engine = engine;
        }

        /**
         * 填报中追加或删除了结果格后, 重新排出所有格子, 放回结果表中
         *
         * @param host     结果表
         * @param tpl      模板表
         * @param actor    执行方式
         * @param isRelate 追加的行是否与父格相关
         */
        public void relayout(AbstractECReport host, WorkSheet tpl, Actor actor, boolean isRelate) {
            // layout replaces the engine's box case, so the new one is fetched instead of this
            // one.
            engine.layout();
            BoxCase relayouted = engine.getBoxCase();
            host.setCellCase(relayouted);
            if (host instanceof AbstractResECWorkSheet) {
                ((AbstractResECWorkSheet) host).setRowMappingArray(relayouted.getRowIndexArray());
                ((AbstractResECWorkSheet) host).setColumnMappingArray(relayouted.getColumnIndexArray());
            }
            engine.fillSize(host, relayouted);
            // 删除了的行(列)仍然隐藏
            for (Iterator it = relayouted.cellIterator(); it.hasNext(); ) {
                Object cell = it.next();
                if (cell instanceof AbstractWriteCellElement && ((AbstractWriteCellElement) cell).isDel()) {
                    AbstractWriteCellElement deleted = (AbstractWriteCellElement) cell;
                    if (deleted.isColDel()) {
                        host.setColumnWidth(deleted.getColumn(), UNIT.ZERO);
                    } else {
                        host.setRowHeight(deleted.getRow(), UNIT.ZERO);
                    }
                }
            }
        }

        /**
         * 列宽合计超过纸张内容宽度时, 按比例缩小所有列宽
         */
        public void shrinkToFit(ElementCase block, Actor actor) {
            if (!(block instanceof Report)) {
                return;
            }
            PaperSettingProvider ps = ReportUtils.getReportSettings((Report) block).getPaperSetting();
            if (ps == null || ps.getPaperSize() == null) {
                return;
            }
            // In landscape, the paper height serves as the usable width.
            UNIT paper = ps.getOrientation() == PaperSettingProvider.LANDSCAPE ? ps.getPaperSize().getHeight() : ps.getPaperSize().getWidth();
            long available = paper.toFU();
            if (ps.getMargin() != null) {
                available -= ps.getMargin().getLeft().toFU() + ps.getMargin().getRight().toFU();
            }
            long total = 0;
            for (int c = 0; c < block.getColumnCount(); c++) {
                total += block.getColumnWidth(c).toFU();
            }
            // Widths only shrink. A non-positive total or available width leaves them unchanged.
            if (total <= available || total <= 0 || available <= 0) {
                return;
            }
            // Example: 2000 FU of columns on 1500 FU available gives ratio 0.75, and each width is
            // truncated.
            double ratio = (double) available / total;
            for (int c = 0; c < block.getColumnCount(); c++) {
                block.setColumnWidth(c, FU.getInstance((long) (block.getColumnWidth(c).toFU() * ratio)));
            }
        }

        public BoxCellElement getBox(int row, int column) {
            // The underlying case takes (column, row), while this method takes (row, column).
            Object ce = get(column, row);
            return ce instanceof BoxCellElement ? (BoxCellElement) ce : null;
        }

        public void setBox(BoxCellElement box, int row, int column) {
            box.setRow(row);
            box.setColumn(column);
            add(box, true);
        }

        public int getOriginalRow(int row) {
            return getSettingRow(row);
        }

        /**
         * 结果第row行对应的模板行, 超出时为-1
         */
        public int toTemplateRow(int row) {
            return getSettingRow(row);
        }

        public int getOriginalColumn(int column) {
            return getSettingColumn(column);
        }
    }
}
