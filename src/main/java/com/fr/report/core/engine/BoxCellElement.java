package com.fr.report.core.engine;

import com.fr.calculate.cell.BoxCEProvider;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;

/**
 * 扩展出来的一个结果格: 记着它从哪个来源(BoxElementSource)扩展出来, 是第几个, 对应数据集的哪些行.
 */
public class BoxCellElement extends DefaultPageCellElement implements PositionElement, NeighbourElement, BoxCEProvider {

    private BoxElementSource beFrom;
    private int result_index = 1;
    private int[] rows;

    public BoxCellElement() {
    }

    public BoxCellElement(Object value, int[] rows) {
        setValue(value);
        this.rows = rows;
    }

    public BoxElementSource getBeFrom() {
        return beFrom;
    }

    public void setBeFrom(BoxElementSource beFrom) {
        this.beFrom = beFrom;
    }

    /**
     * 在同一来源的结果中是第几个, 从1开始
     */
    public int get_result_index() {
        return result_index;
    }

    public void mark_result_index(int index) {
        this.result_index = index;
    }

    /**
     * 数据列分组对应的数据行, 不是数据列时为null
     */
    public int[] getRows() {
        return rows;
    }

    /**
     * 扩展属性取自它的模板格子
     */
    public CellExpandAttr getCellExpandAttr() {
        TemplateCellElement tce = beFrom == null ? null : beFrom.get_ce_from();
        return tce == null ? null : tce.getCellExpandAttr();
    }

    public PositionElement getLeftPE() {
        return beFrom == null ? null : beFrom.getLeftPE();
    }

    public PositionElement getUpPE() {
        return beFrom == null ? null : beFrom.getUpPE();
    }

    public NeighbourElement getLeftNE() {
        PositionElement pe = getLeftPE();
        return pe instanceof NeighbourElement ? (NeighbourElement) pe : null;
    }

    public NeighbourElement getUpNE() {
        PositionElement pe = getUpPE();
        return pe instanceof NeighbourElement ? (NeighbourElement) pe : null;
    }
}
