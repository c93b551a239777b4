package com.fr.web.core.action;

import com.fr.cache.list.IntList;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.ResultReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * 数据分析过滤命令的基类: 由请求找到要过滤的扩展块
 */
public abstract class FilterActionBase {

    /**
     * 单元格自身带过滤时的标记
     */
    protected static final Object FILTER_MARK = new Object();

    /**
     * 请求的扩展块: 参数reportIndex为sheet序号, cef为扩展块所在的模板单元格(如A3).
     * 找不到时为null
     *
     * @param req         请求
     * @param sessIDInfor 报表会话
     * @return 扩展块
     */
    protected BoxElementBox findBoxElementBox(HttpServletRequest req, ReportSessionIDInfor sessIDInfor) {
        String cef = WebUtils.getHTTPRequestParameter(req, "cef");
        int reportIndex = WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0);
        // reportIndex defaults to 0. A blank cef or an index out of range gives null instead of an
        // exception.
        if (StringUtils.isBlank(cef) || reportIndex < 0 || reportIndex >= sessIDInfor.getReportCount()) {
            return null;
        }
        ResultReport report = sessIDInfor.getReport2Show(reportIndex);
        if (!(report instanceof ElementCase)) {
            return null;
        }
        // A cef that is not a cell reference gives null.
        ColumnRow cr = ColumnRow.valueOf(cef);
        if (cr == null) {
            return null;
        }
        // The first analysed cell whose block is anchored at the column and row of cef decides.
        // Other cells, and cells with no block, are passed over.
        Iterator it = ((ElementCase) report).cellIterator();
        while (it.hasNext()) {
            Object cell = it.next();
            if (!(cell instanceof AnalyCellElement)) {
                continue;
            }
            BoxElement be = ((AnalyCellElement) cell).getBoxElement();
            BoxElementBox beb = be == null ? null : be.getBEB();
            if (beb != null && beb.getColumnIndex() == cr.getColumn() && beb.getRowIndex() == cr.getRow()) {
                // 扩展块的方向(getSortType)取自算过的追溯类型
                beb.getAnalysisType();
                return beb;
            }
        }
        return null;
    }

    /**
     * 要取过滤项的扩展块, 同 {@link #findBoxElementBox}
     */
    protected BoxElementBox getFilterBox(HttpServletRequest req, ReportSessionIDInfor sessIDInfor) {
        return findBoxElementBox(req, sessIDInfor);
    }

    /**
     * 要取过滤设置的扩展块, 同 {@link #findBoxElementBox}
     */
    protected BoxElementBox getElementBox(HttpServletRequest req, ReportSessionIDInfor sessIDInfor) {
        return findBoxElementBox(req, sessIDInfor);
    }

    /**
     * 要取分组类型的扩展块, 同 {@link #findBoxElementBox}
     */
    protected BoxElementBox getBoxElementBox(HttpServletRequest req, ReportSessionIDInfor sessIDInfor) {
        return findBoxElementBox(req, sessIDInfor);
    }

    /**
     * 引导块的结果单元格占据的行(扩展块纵向扩展时)或列(横向扩展时), 从小到大
     *
     * @param box  扩展块
     * @param lead 扩展块的引导块
     * @return 行或列的序号
     */
    protected IntList getLeadRows(BoxElementBox box, BoxElementBox lead) {
        // Sort type 0 gathers rows; any other value gathers columns. The test reads the block's
        // type, not the lead's.
        boolean byRow = box.getSortType() == 0;
        IntList rows = new IntList();
        BoxElement[] elements = lead.getSonBoxElement();
        if (elements == null) {
            return rows;
        }
        for (int i = 0; i < elements.length; i++) {
            if (elements[i] == null) {
                continue;
            }
            Iterator cells = elements[i].getResultBoxIterator();
            while (cells.hasNext()) {
                AnalyCellElement ce = (AnalyCellElement) cells.next();
                int from = byRow ? ce.getRow() : ce.getColumn();
                int to = from + (byRow ? ce.getRowSpan() : ce.getColumnSpan());
                // A cell with a span of 0 still counts its own index. For example, from 4 with
                // span 0 adds 4, and from 4 with span 2 adds 4 and 5.
                for (int idx = from; idx < Math.max(to, from + 1); idx++) {
                    rows.add(idx);
                }
            }
        }
        // Cells of several son elements can cover the same row or column, so the list is sorted
        // and duplicates are removed.
        rows.sort();
        rows.removeEqual();
        return rows;
    }

    /**
     * 过滤项中记录的单元格: 过滤时隐藏的是它和它的子格所占的行列.
     * 位于引导块范围内的单元格就是它本身; 超出引导块范围的单元格不能过滤
     *
     * @param cellElement 扩展块的结果单元格
     * @param leadRows    引导块占据的行或列
     * @return 过滤项中记录的单元格
     */
    protected AnalyCellElement createFilterCell(AnalyCellElement cellElement, IntList leadRows) {
        // The cell must belong to a block, since its sort type picks row or column. Only the
        // starting index is checked, not the whole span.
        int index = cellElement.getBoxElement().getBEB().getSortType() == 0 ? cellElement.getRow() : cellElement.getColumn();
        // An empty leadRows accepts every cell. Otherwise the cell's starting row or column must
        // be one of the lead's.
        if (leadRows.size() > 0 && !leadRows.contain(index)) {
            throw new UnsupportedOperationException("Cell out of its lead: " + ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow()));
        }
        return cellElement;
    }
}
