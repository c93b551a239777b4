package com.fr.report.core.engine;

import com.fr.calculate.cell.BoxCEProvider;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.core.box.BoxElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩展出来的一个结果格: 记着它从哪个来源(BoxElementSource)扩展出来, 是第几个, 对应数据集的哪些行.
 * 数据分析时它还记着以它为父格的结果格, 以及过滤它的条件个数.
 */
public class BoxCellElement extends DefaultPageCellElement implements PositionElement, NeighbourElement, BoxCEProvider, AnalyCellElement {

    private BoxElementSource beFrom;
    /**
     * Result indexes count from 1 within a source.
     */
    private int result_index = 1;
    /**
     * Stays null when the cell is built with the no-argument constructor.
     */
    private int[] rows;
    private List sonBoxCEs = new ArrayList();
    private int flState = 0;
    private boolean selfFilter = false;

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
        // Without a source or a template cell, the expand attribute is null.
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
        // A neighbour is returned only when the position element also implements NeighbourElement;
        // otherwise the result is null.
        return pe instanceof NeighbourElement ? (NeighbourElement) pe : null;
    }

    public NeighbourElement getUpNE() {
        PositionElement pe = getUpPE();
        return pe instanceof NeighbourElement ? (NeighbourElement) pe : null;
    }

    public BoxElement getBoxElement() {
        return beFrom;
    }

    /**
     * 扩展块的追溯类型, 不是扩展出来的格子为0
     */
    public int getAnalysisType() {
        // A cell with no source, or whose source is not yet attached to a block, reports analysis
        // type 0.
        return beFrom == null || beFrom.getBEB() == null ? 0 : beFrom.getAnalysisType();
    }

    public int getSortType() {
        // This uses the same fallback rule as getAnalysisType, giving sort type 3.
        return beFrom == null || beFrom.getBEB() == null ? 3 : beFrom.getSortType();
    }

    public int getFlState() {
        return flState;
    }

    public void setFlState(int state) {
        this.flState = state;
    }

    public boolean isSelfFilter() {
        return selfFilter;
    }

    public void setSelfFilter(boolean selfFilter) {
        this.selfFilter = selfFilter;
    }

    /**
     * 加入一个以它为左父格或上父格的结果格
     */
    void addSonBoxCE(BoxCellElement son) {
        // Children keep insertion order, and duplicates are not checked.
        sonBoxCEs.add(son);
    }

    public int getSonBoxCESize() {
        return sonBoxCEs.size();
    }

    public AnalyCellElement getSonBoxCE(int index) {
        return (AnalyCellElement) sonBoxCEs.get(index);
    }
}
