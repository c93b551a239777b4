package com.fr.web.core.action;

import com.fr.base.BaseFormula;
import com.fr.cache.list.IntList;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.report.worksheet.FilterInfo;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers "view_get_filter_info". It returns as JSON the distinct values of a filter box with
 * their cell counts, plus the box's current compare condition.
 */
public class FilterInfoAction extends FilterActionBase implements ActionCMD {
    /**
     * 如果过滤信息大于100, 则不显示选项内容
     */
    private static final int MAX_ITEMS = 100;

    public FilterInfoAction() {
    }

    public String getCMD() {
        return "view_get_filter_info";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDInfor) throws Exception {
        ReportSessionIDInfor sessIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionIDInfor);
        if (sessIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionIDInfor + "\" time out.");
            return;
        }

        BoxElementBox box = getFilterBox(req, sessIDInfor);
        // "reportIndex" is parsed before the box is checked, so a missing index throws even when
        // the box is null.
        AnalysisRWorkSheet report = (AnalysisRWorkSheet) sessIDInfor.getReport2Show(Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex")));
        JSONObject jo = new JSONObject();
        PrintWriter pw = WebUtils.createPrintWriter(res);
        if (box == null) {
            jo.put("error", "Wrong Submit Info!");
        } else {// filterInfo中存放的是所有ElementBundle
            // Built bundles are cached in the session under "fr_analy_filterinfo", keyed by box,
            // so repeat requests for the same box skip the cell scan.
            Map filterInfo = (Map) sessIDInfor.getAttribute("fr_analy_filterinfo");
            if (filterInfo == null) {
                filterInfo = new HashMap();
                sessIDInfor.setAttribute("fr_analy_filterinfo", filterInfo);
            }
            fillFilterInfo(filterInfo, box, sessIDInfor, jo, report);
        }
        jo.write(pw);
        pw.flush();
        pw.close();


    }


    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    }

    private void fillFilterInfo(Map filterInfo, BoxElementBox box, ReportSessionIDInfor instantSessIDInfor, JSONObject jo, AnalysisRWorkSheet report) throws Exception {
        try {
            ElementBundle[] bundles = (ElementBundle[]) filterInfo.get(box);
            if (bundles == null) {// build the filter items
                bundles = buildFilterItems(box, instantSessIDInfor);
                filterInfo.put(box, bundles);
            }
            jo.put("analysissupport", box.getColName4ADHOCGroup() != null);
            jo.put("isnotresult", box.getColName4ADHOCGroupResult() == null);
            // Above 100 distinct values the item list is left out, and the client only gets
            // "islist": false.
            if (bundles.length > MAX_ITEMS) {// too large, exclude the items.
                jo.put("islist", false);
            } else {//该单元格的所有值
                jo.put("islist", true);
                JSONArray ja = new JSONArray();
                // "value" is the item's position in the sorted cached bundles, not the cell value.
                // It only means something against that cached order.
                for (int i = 0; i < bundles.length; i++) {
                    ElementBundle element = bundles[i];
                    Object elementValue = element.getObject();
                    if (elementValue instanceof FormulaHolder) {
                        elementValue = ((FormulaHolder) elementValue).getFormula().getResult();
                    }
                    // "count" is the number of cells sharing the value. For cells {A, B, A}, item
                    // A has count 2.
                    JSONObject item = new JSONObject().put("value", i).put("text", elementValue).put("count", element.getElements().length);
                    ja.put(item);
                }
                jo.put("items", ja);
            }
            FilterInfo filterParam = report.getFilterInfo(ColumnRow.valueOf(box.getColumnIndex(), box.getRowIndex()));
            if (filterParam != null && filterParam.getCompare() != null) {
                jo.put("compare", filterParam.getCompare().createJSON());
            }
        } catch (UnsupportedOperationException e) {
            jo.put("error", e.getMessage());
        }

    }

    /**
     * 构造过滤条件, 返回 ElementBundle 数组
     *
     * @param box
     * @throws UnsupportedOperationException
     */
    private ElementBundle[] buildFilterItems(BoxElementBox box, ReportSessionIDInfor instance_sess) throws UnsupportedOperationException {
        BoxElement[] elements = box.getSonBoxElement();
        // Sort type 0 means left-right expansion, so the left lead box is used; otherwise the
        // upper one is used.
        boolean isLeftOrientation = box.getSortType() == 0;//左右方向的扩展
        BoxElementBox lead = isLeftOrientation ? box.getLeftLeadBEB() : box.getUpLeadBEB();
        // Without a lead box there is nothing to group against, so an empty item list is returned
        // and cached.
        if (lead == null) {
            return new ElementBundle[0];
        }

        IntList leadRows = getLeadRows(box, lead);
        BoxElement levels = null;
        AnalyCellElement leadLevels = null;
        Object levelsLen = null;
        Object leadLevelsLen = null;
        Map valCeMap = new HashMap();//key:value, value:AnalyCellElement List 该列中相同的单元格Value值对应的单元格
        List dimensionALL = null;
        boolean withConditionFilter = box instanceof com.fr.report.core.filter.ConditionFilterBox;
        Map cv = null;
        if (withConditionFilter) {
            cv = new HashMap();
        }
        if (!ArrayUtils.isEmpty(elements)) {//有可操作的BoxElement时才统计
            collectCellValues(elements, levels, leadLevels, levelsLen, leadLevelsLen, dimensionALL, valCeMap, cv, withConditionFilter, leadRows);//统计指标列
        }

        return collectFilterItems(valCeMap, valCeMap, withConditionFilter, cv);
    }

    /**
     * @param filterItems   值到对应单元格列表的映射
     * @param withCondition 是否带条件过滤
     * @param cv            自身带过滤的单元格值
     */
    private ElementBundle[] collectFilterItems(Map filterItems, Object filterItems_mv, boolean withCondition, Map cv) {
        int i = 0;
        Iterator keys = filterItems.keySet().iterator();
        ElementBundle[] filterItems_elements = new ElementBundle[filterItems.size()];
        while (keys.hasNext()) {
            Object key = keys.next();
            List elements = (List) filterItems.get(key);

            filterItems_elements[i] = new ElementBundle(key, (AnalyCellElement[]) elements.toArray(new AnalyCellElement[elements.size()]));
            // A value that came from at least one self-filtering cell is marked visible.
            if (withCondition && cv.get(key) != null) {
                filterItems_elements[i].setVisible(true);
            }
            i++;
        }

        /**
         * 排序
         */
        Arrays.sort(filterItems_elements, FilterValueComparator.getComparator());
        return filterItems_elements;
    }

    private boolean isSupportedValue(Object value_r) {
        // Only simple values can be grouped. Null is accepted here and is mapped to NULL_KEY
        // later.
        return value_r == null || value_r instanceof Primitive || value_r instanceof String || value_r instanceof Number || value_r instanceof Boolean || value_r instanceof Date || value_r instanceof java.sql.Date;
    }

    /**
     * 遍历所有指标中的所有单元格
     *
     * @param elements        要统计的所有单元格。
     * @param valCeMap        存储去除重复的数据 例如:A,B,C{A,B,A,C} Map中就存放key->A value叫A的单元格List
     * @param cv              存储自身带过滤的单元格值
     * @param withCondition   是否带条件过滤
     * @param lead            引导单元格所在的行
     */
    private void collectCellValues(BoxElement[] elements, BoxElement levels, AnalyCellElement leadLevels, Object levelsLen, Object leadLevelsLen, List dimensionALL, Map valCeMap, Map cv, boolean withCondition, IntList lead) {
        // Groups every result cell of every box element by value, skipping null box elements.
        for (int i = 0; i < elements.length; i++) {//遍历所有维度。
            BoxElement box = elements[i];
            if (box == null) {
                continue;
            }
            Iterator cells;
            cells = box.getResultBoxIterator();

            while (cells.hasNext()) {
                AnalyCellElement cellElement = (AnalyCellElement) cells.next();
                Object value = cellElement.getValue();

                Object value_r;
                value_r = value instanceof BaseFormula ? ((BaseFormula) value).getResult() : value;

                if (!isSupportedValue(value_r)) {
                    // One unsupported value aborts the whole scan.
                    throw new UnsupportedOperationException("Unsupported Value Type : " + value.getClass().getName());
                }

                // Null becomes NULL_KEY so it can serve as a map key. The key is the raw value,
                // not the formula result computed above.
                value_r = value == null ? FilterValueComparator.NULL_KEY : value;
                List filterCells;
                // A formula is not looked up. A new single-cell list is put under a fresh
                // FormulaHolder key.
                if (value_r instanceof BaseFormula) {//在自定义中加的过滤条件
                    filterCells = new ArrayList(1);
                    value_r = new FormulaHolder((BaseFormula) value_r);
                    valCeMap.put(value_r, filterCells);
                } else {
                    filterCells = (List) valCeMap.get(value_r);
                    if (filterCells == null) {
                        filterCells = new ArrayList(4);
                        valCeMap.put(value_r, filterCells);
                    }
                }
                if (withCondition && cellElement.isSelfFilter()) {
                    cv.put(value_r, FILTER_MARK);
                }
                filterCells.add(createFilterCell(cellElement, lead));
            }
        }
    }
}
