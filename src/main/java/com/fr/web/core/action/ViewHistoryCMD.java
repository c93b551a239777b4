/*
 * Applies an analysis filter on one box element for the "view_dofilter" command and replies with
 * JSON. It finds the session, the box element and that element's bundles stored in the
 * "fr_analy_filterinfo" attribute. It then either selects bundles by index or applies a Compare
 * condition. Each row (or column) of the sheet keeps a filter mark count. Marks left by bundles
 * that are currently visible are subtracted before the new ones are added, so repeated requests do
 * not count twice. The sheet is then recalculated, and the resulting indexes are returned as
 * "sidxs".
 */
package com.fr.web.core.action;

import com.fr.base.BaseFormula;
import com.fr.cache.list.IntList;
import com.fr.data.core.Compare;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.report.worksheet.FilterInfo;
import com.fr.stable.ColumnRow;
import com.fr.stable.FT;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 执行过滤命令
 */
public class ViewHistoryCMD extends FilterActionBase implements ActionCMD {
    
    /**
     * 方法取得命令
     * 
     * @return 返回命令
     */
    public String getCMD() {
        return "view_dofilter";
    }
    
    /**
     * 方法动作命令
     * 
     * @param req
     *            请求
     * @param res
     *            响应
     * @throws Exception
     *             异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor repSessionIDInfo = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (repSessionIDInfo == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        BoxElementBox beb = findBoxElementBox(req, repSessionIDInfo);
        // "reportIndex" must be an integer string; otherwise parseInt throws before any reply is
        // written.
        int rptIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
        AnalysisRWorkSheet tpl = (AnalysisRWorkSheet) repSessionIDInfo.getReport2Show(rptIndex);
        JSONObject jo = new JSONObject();
        PrintWriter pw = WebUtils.createPrintWriter(res);
        // A missing box element, filter map or bundle array each produce the same "Wrong Submit
        // Info!" error.
        if (beb == null) {
            jo.put("error", "Wrong Submit Info!");
        } else {
            Map filterinfo = (Map) repSessionIDInfo.getAttribute("fr_analy_filterinfo");
            if (filterinfo == null) {
                jo.put("error", "Wrong Submit Info!");
            } else {
                // The bundles are looked up by the box element object itself as the map key.
                ElementBundle[] qbs = (ElementBundle[]) filterinfo.get(beb);
                ColumnRow loc = ColumnRow.valueOf(beb.getColumnIndex(), beb.getRowIndex());
                if (qbs == null) {
                    jo.put("error", "Wrong Submit Info!");
                } else {
                    // Boolean.valueOf treats any value except "true" (any case), including null,
                    // as false, which selects the compare path.
                    boolean islist = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "islist")).booleanValue();
                    String info = WebUtils.getHTTPRequestParameter(req, "info");
                    if (islist) {
                        this.applyFilterByIndexes(beb, tpl, qbs, info, loc, jo);
                    } else {
                        this.applyFilterWithCompare(beb, tpl, qbs, info, loc, jo, repSessionIDInfo);
                    }
                    // Recalculation runs after the marks are updated, and each returned index is
                    // copied into "sidxs".
                    IntList il = tpl.recalculate4Filter(repSessionIDInfo.getParameterMap4Execute(), tpl);
                    JSONArray ja = new JSONArray();
                    for (int i = 0; i < il.size(); i++) {
                        ja.put(il.get(i));
                    }
                    jo.put("sidxs", ja);
                }
            }
        }
        jo.write(pw);
        pw.flush();
        pw.close();
    }
    
    /**
     * 方法动作命令
     * 
     * @param req
     *            请求
     * @param res
     *            响应
     * @throws Exception
     *             异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        
    }
    
    /**
     * Sets or clears the compare condition stored at loc, then rebuilds this box element's
     * contribution to the row or column marks.
     */
    private void applyFilterWithCompare(BoxElementBox beb, AnalysisRWorkSheet tpl, ElementBundle[] qbs, String info, ColumnRow loc,
            JSONObject jo, ReportSessionIDInfor repSessionIDInfo) throws Exception {
        Compare comp = null;
        // info is expected to be like {"compare": {...}}. A blank info, or one without "compare",
        // leaves comp null, which clears the condition.
        if (StringUtils.isNotBlank(info)) {
            JSONObject compJSON = new JSONObject(info);
            if (compJSON.get("compare") != null) {
                comp = new Compare();
                comp.parseJSON(compJSON.getJSONObject("compare"));
            }
        }
        // A FilterInfo is created and registered on first use, so later requests find it at the
        // same location.
        FilterInfo filterInfo = tpl.getFilterInfo(loc);
        if (filterInfo == null) {
            filterInfo = new FilterInfo();
            tpl.addFilterInfo(loc, filterInfo);
        }
        filterInfo.setCompare(comp);
        // Sort type 0 means a row-direction box, so marks are indexed by row; otherwise they are
        // indexed by column.
        boolean isrowbox = beb.getSortType() == 0;// 是否为行方向
        int[] filterMarks = isrowbox ? tpl.getRowFilterMarks() : tpl.getColumnFilterMarks();
        if (filterMarks != null) {
            // 已经有过滤标记，要先减掉这些标记，否则在更新状态时会重复加
            int[] oldMarks = new int[isrowbox ? tpl.getRowCount() : tpl.getColumnCount()];
            // Undoes the previous pass: visible bundles decrement their cells' filter state, clear
            // cached formula results and become hidden. oldMarks records their spans. Example: a
            // visible bundle spans rows 3–4 and filterMarks[3] is 2, so filterMarks[3] becomes 1.
            this.markAllFiltered(qbs, beb, oldMarks, isrowbox, true);
            for (int i = 0; i < oldMarks.length; i++) {
                if (oldMarks[i] == 1) {
                    filterMarks[i]--;
                }
            }
        }
        // When bundle values are formulas, the cells are recalculated first so the comparison sees
        // current results.
        if (comp != null && qbs.length > 0 && qbs[0].getObject() instanceof FormulaHolder) {
            // 设置了比较条件且值为公式时，重算相关单元格
            this.recalculateSpecialCells(beb, tpl, repSessionIDInfo.getParameterMap4Execute());
        }
        int[] filteredRows = new int[isrowbox ? tpl.getRowCount() : tpl.getColumnCount()];
        this.markFilteredCells(qbs, beb, filteredRows, comp, isrowbox);
        // On the first filter the fresh array becomes the sheet's marks directly.
        if (filterMarks == null) {
            // 原来没有过滤标记，直接放入
            this.setFilterMarks(isrowbox, tpl, filteredRows);
        } else {
            // With no condition nothing is added back, so this box element's previous filter is
            // simply removed.
            if (comp != null) {
                // 加上新的
                for (int i = 0; i < filteredRows.length; i++) {
                    if (filteredRows[i] == 1) {
                        filterMarks[i]++;
                    }
                }
            }
        }
        jo.put("success", true);
    }
    
    /**
     * Stores the array as row marks or column marks according to the box direction.
     */
    private void setFilterMarks(boolean isrowbox, AnalysisRWorkSheet tpl, int[] filteredRows) {
        if (isrowbox) {
            tpl.setRowFilterMarks(filteredRows);
        } else {
            tpl.setColumnFilterMarks(filteredRows);
        }
    }
    
    /**
     * Selects bundles by their positions in qbs. Previous marks are removed without clearing
     * cached formula results, and any compare condition at loc is dropped.
     */
    private void applyFilterByIndexes(BoxElementBox beb, AnalysisRWorkSheet tpl, ElementBundle[] qbs, String info, ColumnRow loc,
            JSONObject jo) throws Exception {
        boolean isrowbox = beb.getSortType() == 0;// 是否为行方向
        int[] filterMarks = isrowbox ? tpl.getRowFilterMarks() : tpl.getColumnFilterMarks();
        if (filterMarks != null) {
            // 已经有过滤标记，要先减掉这些标记，否则在更新状态时会重复加
            int[] oldMarks = new int[isrowbox ? tpl.getRowCount() : tpl.getColumnCount()];
            this.markAllFiltered(qbs, beb, oldMarks, isrowbox, false);
            for (int i = 0; i < oldMarks.length; i++) {
                if (oldMarks[i] == 1) {
                    filterMarks[i]--;
                }
            }
        }
        int[] filteredRows = new int[isrowbox ? tpl.getRowCount() : tpl.getColumnCount()];
        // 标记选中的项
        {
            // info is a JSON array of bundle indexes. For example, [0,2] marks bundles 0 and 2. A
            // blank info selects nothing, so only the old marks are removed.
            int[] indexes = null;
            if (StringUtils.isNotBlank(info)) {
                JSONArray filteredJA = new JSONArray(info);
                indexes = new int[filteredJA.length()];
                for (int i = 0; i < filteredJA.length(); i++) {
                    indexes[i] = filteredJA.getInt(i);
                }
                this.markSelectedRows(qbs, beb, filteredRows, indexes, isrowbox, false);
            }
        }
        if (filterMarks == null) {
            this.setFilterMarks(isrowbox, tpl, filteredRows);
        } else {
            // 加上新的
            for (int i = 0; i < filteredRows.length; i++) {
                if (filteredRows[i] == 1) {
                    filterMarks[i]++;
                }
            }
        }
        // A list selection replaces any compare condition. Unlike the compare path, no FilterInfo
        // is created here if none exists.
        FilterInfo info4list = tpl.getFilterInfo(loc);
        if (info4list != null) {
            info4list.setCompare(null);
        }
        jo.put("success", true);
    }
    
    /**
     * 重新计算指定元素
     * 
     * @param ebb
     *            单元
     * @param tpl
     *            工作区间
     * @param ps
     *            参数设置
     */
    private void recalculateSpecialCells(BoxElementBox ebb, AnalysisRWorkSheet tpl, Map ps) {
        // Only the cells this box element reaches, as walked by BoxElementCellIterator, are
        // recalculated.
        tpl.recalculateSpecialCells(ps, new BoxElementCellIterator(ebb));
    }
    
    /**
     * Marks every bundle whose value fails the condition: its cells' spans are set to 1 and the
     * bundle is made visible. A later markAllFiltered uses that visibility to undo it. A null comp
     * marks nothing.
     */
    private void markFilteredCells(ElementBundle[] qbs, BoxElementBox beb, int[] filteredRows, Compare comp, boolean isrowbox) {
        if (comp == null) {
            return;
        }
        // 更新单元格过滤状态
        for (int i = 0; i < qbs.length; i++) {
            Object o = qbs[i].getObject();
            // The NullValue sentinel is compared as null, and a FormulaHolder is compared by its
            // formula.
            if (o == NullValue.INSTANCE) {
                o = null;
            }
            if (o instanceof FormulaHolder) {
                o = ((FormulaHolder) o).getFormula();
            }
            if (!comp.eval(o)) {
                AnalyCellElement[] aces = qbs[i].getElements();
                for (int j = 0; j < aces.length; j++) {
                    AnalyCellElement ace = aces[j];
                    // FT(-1, -1) is an empty span that updateFilterState widens to cover the cell
                    // and all its child cells.
                    FT ft = new FT(-1, -1);
                    this.updateFilterState(ace, ft, beb, isrowbox, true, false);
                    for (int idx = ft.from; idx < ft.to; idx++) {
                        filteredRows[idx] = 1;
                    }
                }
                qbs[i].setVisible(true);
            }
        }
    }
    
    /**
     * Walks a cell and its child cells recursively. Filtering increments the filter state;
     * unfiltering decrements it but never below zero and can clear cached formula results. The
     * self-filter flag is set only on cells belonging to beb. The span grows to cover the walked
     * cells: for rows, a cell at row 3 with span 2 and a child at row 5 with span 1 give from 3,
     * to 6.
     */
    private void updateFilterState(AnalyCellElement ace, FT ft, BoxElementBox beb, boolean isrowbox, boolean filtered,
            boolean cleanCache) {
        int fls = ace.getFlState();
        if (filtered) {
            ace.setFlState(fls + 1);
            if (ace.getBoxElement().getBEB() == beb) {
                ace.setSelfFilter(true);
            }
        } else {
            if (fls != 0) {
                ace.setFlState(fls - 1);
            }
            if (ace.getBoxElement().getBEB() == beb) {
                ace.setSelfFilter(false);
            }
            if (cleanCache && (ace.getValue() instanceof BaseFormula)) {
                ((BaseFormula) ace.getValue()).setResult(null);
            }
        }
        // Column-direction boxes widen the span by column and column span; row-direction boxes use
        // row and row span.
        if (!isrowbox) {
            if (ft.from == -1 || ft.from > ace.getColumn()) {
                ft.from = ace.getColumn();
            }
            if (ft.to == -1 || ft.to < ace.getColumn() + ace.getColumnSpan()) {
                ft.to = ace.getColumn() + ace.getColumnSpan();
            }
        } else {
            if (ft.from == -1 || ft.from > ace.getRow()) {
                ft.from = ace.getRow();
            }
            if (ft.to == -1 || ft.to < ace.getRow() + ace.getRowSpan()) {
                ft.to = ace.getRow() + ace.getRowSpan();
            }
        }
        for (int i = 0; i < ace.getSonBoxCESize(); i++) {
            this.updateFilterState(ace.getSonBoxCE(i), ft, beb, isrowbox, filtered, cleanCache);
        }
    }
    
    /**
     * Calls updateFilterState on each cell, then sets every index in the cell's resulting
     * half-open span [from, to) to 1.
     */
    private void markElements(AnalyCellElement[] aces, BoxElementBox beb, int[] filteredRows, boolean isrowbox,
            boolean filtered, boolean clearCache) {
        for (int j = 0; j < aces.length; j++) {
            AnalyCellElement ace = aces[j];
            FT ft = new FT(-1, -1);
            this.updateFilterState(ace, ft, beb, isrowbox, filtered, clearCache);
            for (int idx = ft.from; idx < ft.to; idx++) {
                filteredRows[idx] = 1;
            }
        }
    }
    
    /**
     * Each index must be a valid position in qbs; otherwise an ArrayIndexOutOfBoundsException is
     * thrown.
     */
    private void markSelectedRows(ElementBundle[] qbs, BoxElementBox beb, int[] filteredRows, int[] indexes, boolean isrowbox, boolean clearCache) {
        for (int i = 0; i < indexes.length; i++) {
            this.markElements(qbs[indexes[i]].getElements(), beb, filteredRows, isrowbox, true, clearCache);
            qbs[indexes[i]].setVisible(true);
        }
    }
    
    /**
     * Only visible bundles are unfiltered and then hidden, so a second call in a row changes
     * nothing.
     */
    private void markAllFiltered(ElementBundle[] qbs, BoxElementBox beb, int[] filteredRows, boolean isRowbox, boolean clearCache) {
        for (int i = 0; i < qbs.length; i++) {
            if (qbs[i].isVisible()) {
                this.markElements(qbs[i].getElements(), beb, filteredRows, isRowbox, false, clearCache);
                qbs[i].setVisible(false);
            }
        }
    }
}
