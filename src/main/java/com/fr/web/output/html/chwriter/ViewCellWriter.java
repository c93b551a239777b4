/*
 * Renders cells of a view report to HTML and, in analysis mode, links tree toggle buttons to their
 * parent cells. While cells are written, dealWithTreeNodeButton draws each toggle's clickable span
 * and stores the cell, its tag and its display value in treeNodeMap, grouped by box element
 * position. dealWithAllTreeNodeRelation must run after all cells are written: it finds each
 * group's parent level, trims the parents' child index lists, writes a "tree" attribute onto every
 * stored tag and clears the map. Other non-editor widgets get their config written directly.
 */
package com.fr.web.output.html.chwriter;

import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.cache.list.IntList;
import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.page.ReportSettingsProvider;
import com.fr.plugin.ExtraClassManager;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.web.button.form.TreeNodeToggleButton;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.ListMap;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.html.TextHtml;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.reportcase.WebReportCase;

import java.util.ArrayList;
import java.util.List;

public class ViewCellWriter extends UneditableCellWriter {
    /**
     * 这里是指是否显示分析属性
     */
    private boolean analysis;
    /**
     * 托树扭按钮 map
     */
    private ListMap treeNodeMap;


    public ViewCellWriter(Repository repo, int reportIndex, ReportSettingsProvider pro, boolean analysis) {
        super(repo, reportIndex, pro, false);
        this.analysis = analysis;
        // Entries pile up across every cell written until dealWithAllTreeNodeRelation clears the
        // map.
        this.treeNodeMap = new ListMap();
    }

    protected Widget getWidgetOfCell(CellElement ce) {
        return ((WidgetAttrElem) ce).getWidget();
    }

    public boolean mayHideTailRows() {

        return true;
    }

    public boolean skipValueWrapper(CellElement ce) {
        // True for cells whose widget exists and is not an editor, the same widgets that
        // processWidget writes a config for.
        return getWidgetOfCell(ce) != null && !getWidgetOfCell(ce).isEditor();
    }

    //托树扭按钮单独处理，其余只处理非编辑器控件
    protected void processWidget(WebReportCase wrc, CellElement ce, Widget widget, Object value, ColumnRow cr, Calculator cal) {
        // Toggle buttons never reach the non-editor branch below; with analysis off,
        // dealWithTreeNodeButton writes nothing for them.
        if (widget instanceof TreeNodeToggleButton) {
            dealWithTreeNodeButton(ce, value, cal);
            return;
        }

        if (widget != null && !widget.isEditor()) {
            try {
                // Report index 0 is passed here, and the size goes into widgetWidth and
                // widgetHeight rather than width and height.
                this.resTag.attr("widget", widget2Config(widget, value, cr, ce, 0, null, cal));
                this.resTag.attr("widgetWidth", this.cellWidth + "");
                this.resTag.attr("widgetHeight", this.cellHeight + "");
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * 需不需要处理托树扭Button
     *
     * @param ce 单元格
     * @return 显示分析属性且是托树扭按钮或图表相关控件则为true
     */
    public boolean needToDealWithTreeNodeButton(CellElement ce) {
        // Callers must pass an AnalyCellElement, or this cast throws ClassCastException.
        Widget widget = ((AnalyCellElement) ce).getWidget();
        if (analysis && widget != null && (widget instanceof TreeNodeToggleButton || widget.isChartRelated())) {
            return true;
        }
        return false;
    }

    /**
     * 处理托树扭按钮
     *
     * @param ce 单元格
     */
    protected void dealWithTreeNodeButton(CellElement ce, Object value, Calculator cal) {
        AnalyCellElement ayCell = (AnalyCellElement) ce;
        Widget widget = ayCell.getWidget();
        ColumnRow cr;
        BoxElementBox beb = ayCell.getBoxElement().getBEB();
        // The key is the box element's position, not the cell's own, so cells sharing one box
        // element share one list; e.g. three cells whose box is at B2 all land under B2.
        cr = ColumnRow.valueOf(beb.getColumnIndex(), beb.getRowIndex());

        if (analysis && widget instanceof TreeNodeToggleButton) {
            Object displayValue = getDisplayValue(ce, value);

            resTag.attr("width", cellWidth + "").attr("height", cellHeight + "");

            //加入到处理map中
            List list = (List) this.treeNodeMap.get(cr);
            if (list == null) {
                list = new ArrayList();
                this.treeNodeMap.put(cr, list);
            }
            // The tag object itself is stored, so the "tree" attribute added later by pushTreeAttr
            // lands on this cell's tag.
            list.add(new CEAndTag(ayCell, resTag, displayValue));
            //启用 WidgetSwitcher 时用老样式
            Tag span = new Tag("span");
            String cls = ExtraClassManager.getInstance().getSingle("WidgetSwitcher") == null
                    ? "x-text x-treenode-unexpand"
                    : "x-text x-treenode-unexpand-old";
            String text = CodeUtils.htmlEncode(Style.valueToText(displayValue, ce.getStyle().getFormat()));
            // The entity is set after encoding so it is not escaped, leaving an empty value's span
            // with visible content to click.
            if (StringUtils.isEmpty(text)) {
                text = "&nbsp;";
            }
            span.cls(cls).css("cursor", "pointer").attr("onclick", "javascript:FR.TreeNode.initNode(this);").sub(new TextHtml(text));

            // If the tag already has children, the span is nested into the first one; otherwise it
            // becomes a direct child.
            if (resTag.getSubHtmlList() != null && resTag.getSubHtmlList().size() > 0) {
                ((Tag) resTag.getSubHtmlList().get(0)).sub(span);
            } else {
                resTag.sub(span);
            }

            //如果没有child
            if (!hasChild((TreeNodeToggleButton) ayCell.getWidget())) {
                this.resTag.cls("no-child");
            }

            //处理树节点响应
            dealWithTreeNodeSonList((TreeNodeToggleButton) ayCell.getWidget());
        } else if (analysis && widget != null && widget.isChartRelated()) {
            String name = widget.getWidgetName();
            // Only a null value is replaced, with the session parameter named after the widget; a
            // blank string is kept as is.
            if (value == null && StringUtils.isNotBlank(name) && RepositoryHelper.getSessionIDInfor(repo).getParameterValue(name) != null) {
                value = RepositoryHelper.getSessionIDInfor(repo).getParameterValue(name);
            }
            try {
                this.resTag.attr("width", String.valueOf(this.cellWidth));
                this.resTag.attr("height", String.valueOf(this.cellHeight));
                this.resTag.attr("widget", widget2Config(widget, value, cr, ce, reportIndex, null, cal));
            } catch (JSONException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }

    }

    protected void anyElse(HtmlWriteCellBox box) {
        if (analysis) {
            AnalyCellElement ce = (AnalyCellElement) box.getCell();
            int at = ce.getAnalysisType();
            // Analysis type and sort type are written only when the analysis type is positive.
            if (at > 0) {
                resTag.attr("at", at + "").attr("ast", ce.getSortType() + "");
            }
            BoxElement be = ce.getBoxElement();
            if (be != null) {
                BoxElementBox beb = be.getBEB();
                // cef is the same box element position that serves as the treeNodeMap key.
                resTag.attr("cef", ColumnRow.valueOf(beb.getColumnIndex(), beb.getRowIndex()).toString());
            }
        }
    }

    protected Object getDisplayValue(CellElement ce, Object value) {
        AnalyCellElement ae = (AnalyCellElement) ce;
        // The passed value is ignored; the toggle text and the tree config both receive the cell's
        // show value.
        return ae.getShowValue();
    }

    /**
     * 处理全部托树扭响应
     */
    public void dealWithAllTreeNodeRelation(Calculator calculator) {
        for (int i = 0; i < treeNodeMap.size(); i++) {
            //某list中包含的所有格子共用一个父节点
            List list = (List) treeNodeMap.getByIndex(i);
            // The first cell of a list decides direction and level for every cell in it.
            AnalyCellElement ce0 = ((CEAndTag) list.get(0)).ce;
            IntList il = ((TreeNodeToggleButton) ce0.getWidget()).getRelativeIndexList();
            BoxElementBox cursorBox = ce0.getBoxElement().getBEB();
            //向上找几级
            int level = -1;
            //是横向还是纵向
            boolean horizontal = true;
            // A null or empty index list leaves level at -1, so the list gets no parent links and
            // each parNode is written as "null".
            if (il != null && il.size() > 0) {
                //首项为-1时向左找，否则向上找
                if (il.get(0) == -1) {
                    horizontal = true;

                    level = getLevel(cursorBox, horizontal, 0);
                } else {
                    horizontal = false;
                    level = getLevel(cursorBox, horizontal, 0);
                }
            }

            //组成子节点关系链
            if (level > 0) {
                // level counts parent steps between boxes, and getLevelCell repeats that many
                // steps from each cell in the list.
                for (int j = 0; j < list.size(); j++) {
                    CEAndTag ceAndTag = (CEAndTag) list.get(j);
                    AnalyCellElement currentNode = ceAndTag.ce;
                    //取level 级的父节点
                    AnalyCellElement levelCe = getLevelCell(currentNode, level, horizontal);
                    //父节点包含孩子，设置父节点的除孩子的序列
                    IntList farNode = ((TreeNodeToggleButton) (TreeNodeToggleButton) levelCe.getWidget()).getRelativeIndexList();
                    //当前单元格的孩子节点
                    IntList son = ((TreeNodeToggleButton) (TreeNodeToggleButton) currentNode.getWidget()).getRelativeIndexList();
                    // The trimmed list is stored back on the parent before the next cell is
                    // handled; e.g. parent [-1, 1, 2, 3] minus child [-1, 2] gives [-1, 1, 3].
                    farNode = removeSonIdx(farNode, son);
                    ((TreeNodeToggleButton) (TreeNodeToggleButton) levelCe.getWidget()).setRelativeIndexList(farNode);

                    ceAndTag.parCe = levelCe;
                }
            }
        }

        // pushTreeAttr reads the same map, so it has to run before the clear.
        pushTreeAttr(calculator);
        treeNodeMap.clear();
    }

    private void pushTreeAttr(Calculator calculator) {
        for (int i = 0; i < treeNodeMap.size(); i++) {
            List list = (List) treeNodeMap.getByIndex(i);
            for (int j = 0; j < list.size(); j++) {
                CEAndTag ceAndTag = (CEAndTag) list.get(j);
                AnalyCellElement ce = ceAndTag.ce;
                try {
                    // parCe is null when no level was found, giving parNode "null".
                    ceAndTag.tag.attr("tree", treeNode2Config(ce.getWidget(), ceAndTag.parCe, ceAndTag.value,
                            ColumnRow.valueOf(ce.getColumn(), ce.getRow()), ce, reportIndex, null, calculator));
                } catch (JSONException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    //增加树节点控件的config生成
    private String treeNode2Config(Widget widget, AnalyCellElement rcee, Object value, ColumnRow cl, CellElement ce, int reportIndex, String formFlag, Calculator calculator) throws JSONException {
        JSONObject jo = widget.createJSONConfig(repo, calculator, null);
        // The value is converted with the repository's calculator; the passed calculator only
        // builds the base config.
        jo.put("value", (Object) widget.value2Config(value, repo.getCalculator()));
        //把一个页面的sessionID放到每个树节点控件的config中
        jo.put("sessionID", RepositoryHelper.getSessionIDInfor(repo).getSessionID());
        //加入单元格的location
        jo.put("location", ColumnRow.valueOf(cl.getColumn(), cl.getRow()));
        //把当前的报表号也加进来
        jo.put("reportIndex", reportIndex);
        //是否以经过服务端初始化一次的初始化
        jo.put("needInit", false);
        if (rcee != null) {
            //加入父节点所在单元格的位置
            jo.put("parNode", ColumnRow.valueOf(rcee.getColumn(), rcee.getRow()));
        } else {
            // The literal string "null" is written here, not a JSON null.
            jo.put("parNode", "null");
        }
        return jo.toString();
    }

    /**
     * @return 返回移除之后的值
     */
    private IntList removeSonIdx(IntList idx, IntList son) {
        // Null or empty lists return idx unchanged; index 0 of both lists is kept out of the walk
        // and idx[0] is carried into the result as is.
        if (son == null || son.size() == 0 || idx == null || idx.size() == 0) {
            return idx;
        }
        // Walks both lists from index 1 like a merge: an equal child entry marks the parent entry
        // -1, a smaller child entry moves on to the next child, and a larger one, or a marked
        // slot, moves to the next parent entry while i-- keeps the child entry. Matches are found
        // this way only when both lists ascend after index 0.
        int j = 1;
        for (int i = 1; i < son.size() && j < idx.size(); i++) {
            if (idx.get(j) != -1 && son.get(i) <= idx.get(j)) {
                if (son.get(i) == idx.get(j)) {
                    // The mark is written into the caller's list, so that list changes too, not
                    // only the returned one.
                    idx.set(j, -1);
                    j++;
                }
            } else {
                i--;
                j++;
            }
        }

        // The result keeps idx[0] and every later entry that is not negative.
        IntList il = new IntList();
        il.add(idx.get(0));
        for (int i = 1; i < idx.size(); i++) {
            if (idx.get(i) >= 0) {
                il.add(idx.get(i));
            }
        }
        return il;
    }
    /**
     * @param ae    格子
     * @param level 层级
     * @param h     是否横向（向左找）
     * @return 要取的层级的单元格
     */
    private AnalyCellElement getLevelCell(AnalyCellElement ae, int level, boolean h) {
        AnalyCellElement levelCe = ae;

        for (int i = 0; i < level; i++) {
            // With h each step goes to the neighbouring cell on the left, otherwise to the one
            // above.
            levelCe = (AnalyCellElement) (h ? levelCe.getLeftNE() : levelCe.getUpNE());
        }

        return levelCe;
    }

    private int getLevel(BoxElementBox beb, boolean horizontal, int level) {
        BoxElementBox leftBeb;
        if (horizontal) {
            leftBeb = beb.getLeftParBEB();
        } else {
            leftBeb = beb.getUpParBEB();
        }

        // Each parent box adds one step, and the search stops at the first parent whose position
        // is a treeNodeMap key; e.g. left parent A not in the map, A's parent B in it, gives 2.
        // Running out of parents gives -1.
        if (leftBeb != null) {
            level++;
            if (treeNodeMap.get(ColumnRow.valueOf(leftBeb.getColumnIndex(), leftBeb.getRowIndex())) != null) {
                return level;
            } else {
                //继续找上一级父格
                return getLevel(leftBeb, horizontal, level);
            }
        } else {
            return -1;
        }
    }

    //解析树节点的信息用
    private static class CEAndTag {
        private AnalyCellElement ce;
        private Tag tag;
        private Object value;
        /**
         * Stays null until dealWithAllTreeNodeRelation finds a parent for this cell.
         */
        private AnalyCellElement parCe = null;

        CEAndTag(AnalyCellElement ce, Tag tag, Object value) {
            this.ce = ce;
            this.tag = tag;
            this.value = value;
        }
    }

}
