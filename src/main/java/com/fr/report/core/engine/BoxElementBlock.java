package com.fr.report.core.engine;

import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 模板中一个格子在扩展中的全部来源: 父格的每种组合各有一个BoxElementSource.
 */
public class BoxElementBlock extends BoxElementBox {

    private TemplateCellElement ce_from;
    private List sources = new ArrayList();

    public BoxElementBlock(TemplateCellElement ce_from) {
        this.ce_from = ce_from;
    }

    public TemplateCellElement get_ce_from() {
        return ce_from;
    }

    public int getColumnIndex() {
        return ce_from.getColumn();
    }

    public int getRowIndex() {
        return ce_from.getRow();
    }

    public CellExpandAttr getCellExpandAttr() {
        return ce_from.getCellExpandAttr();
    }

    /**
     * 0 纵向, 1 横向, 2 不扩展
     */
    protected int getExpandDirection() {
        CellExpandAttr attr = getCellExpandAttr();
        // Having no expand attribute counts as not expanding (2).
        return attr == null ? 2 : attr.getDirection();
    }

    public BoxElement[] getSonBoxElement() {
        // Returns a new array on each call, in the current source order.
        return (BoxElement[]) sources.toArray(new BoxElement[sources.size()]);
    }

    public int indexOf(BoxElementSource source) {
        return sources.indexOf(source);
    }

    /**
     * 加入一个来源
     */
    public void addBoxElement(BoxElementSource source) {
        sources.add(source);
        // Also sets this block as the source's back reference, so a source points to the last
        // block it was added to.
        source.setBEB(this);
    }

    /**
     * 加入一组来源
     */
    public void addBoxElements(List list) {
        for (int i = 0; i < list.size(); i++) {
            addBoxElement((BoxElementSource) list.get(i));
        }
    }

    /**
     * 来源按它们第一个结果格的位置(先行后列)排好, 与排出的结果表同序; 填报插入了行时新的来源在最后
     */
    public void orderSources() {
        // Collections.sort is stable, so sources with equal positions keep their insertion order.
        Collections.sort(sources, new Comparator() {
            public int compare(Object a, Object b) {
                return Long.compare(position((BoxElementSource) a), position((BoxElementSource) b));
            }
        });
    }

    private static long position(BoxElementSource source) {
        // Sources with no result cells sort last.
        if (source.getResultBoxSize() == 0) {
            return Long.MAX_VALUE;
        }
        BoxCellElement first = (BoxCellElement) source.getResultBoxCE().get(0);
        // The row goes in the high 32 bits, so rows compare first and columns break ties. E.g. row
        // 2, column 5 gives 2·2^32+5. This ordering holds for non-negative rows and columns.
        return ((long) first.getRow() << 32) + first.getColumn();
    }

    /**
     * 所有来源扩展出的结果格
     */
    public List getResultBoxes() {
        List list = new ArrayList();
        for (int i = 0; i < sources.size(); i++) {
            list.addAll(((BoxElementSource) sources.get(i)).getResultBoxCE());
        }
        return list;
    }
}
