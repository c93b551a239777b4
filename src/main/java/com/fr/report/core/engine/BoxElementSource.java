package com.fr.report.core.engine;

import com.fr.general.data.DataModel;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.box.BoxElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 模板格子在一组确定的父格(左父格, 上父格)下的扩展: 扩展出若干结果格.
 */
public class BoxElementSource extends BoxElement implements PositionElement {

    private BoxElementBlock beb;
    private PositionElement leftPE;
    private PositionElement upPE;
    /**
     * Results in result order. The box at list index i carries result index i + 1.
     */
    private List resultBoxCE = new ArrayList();
    private String sourceDSName;
    private DataModel sourceResultSet;

    public BoxElementSource(PositionElement leftPE, PositionElement upPE) {
        this.leftPE = leftPE;
        this.upPE = upPE;
    }

    public TemplateCellElement get_ce_from() {
        return beb == null ? null : beb.get_ce_from();
    }

    public BoxElementBlock getBEB() {
        return beb;
    }

    public void setBEB(BoxElementBlock beb) {
        this.beb = beb;
    }

    public int getBEIndex() {
        // -1 while the source is not attached to a block. Otherwise it is the source's position
        // within its block.
        return beb == null ? -1 : beb.indexOf(this);
    }

    public PositionElement getLeftPE() {
        return leftPE;
    }

    public void setLeftPE(PositionElement leftPE) {
        this.leftPE = leftPE;
    }

    public PositionElement getUpPE() {
        return upPE;
    }

    public void setUpPE(PositionElement upPE) {
        this.upPE = upPE;
    }

    public NeighbourElement getLeftNE() {
        return leftPE instanceof NeighbourElement ? (NeighbourElement) leftPE : null;
    }

    public NeighbourElement getUpNE() {
        return upPE instanceof NeighbourElement ? (NeighbourElement) upPE : null;
    }

    public List getResultBoxCE() {
        return resultBoxCE;
    }

    public int getResultBoxSize() {
        return resultBoxCE.size();
    }

    public Iterator getResultBoxIterator() {
        return resultBoxCE.iterator();
    }

    /**
     * 追加一个结果格, 并记下它的序号(从1开始); 它也是它的父格的子格
     */
    public void insert_more_ce(BoxCellElement box) {
        // Ordinary boxes are appended. A box inserted during fill goes after the nearest earlier
        // result in the expansion direction.
        resultBoxCE.add(box.isNewInsert() ? insertIndex(box) : resultBoxCE.size(), box);
        box.setBeFrom(this);
        // The inserted box and every box after it have shifted by one, so their 1-based result
        // indexes are rewritten. A plain append rewrites only the last one.
        for (int i = resultBoxCE.indexOf(box); i < resultBoxCE.size(); i++) {
            ((BoxCellElement) resultBoxCE.get(i)).mark_result_index(i + 1);
        }
        if (leftPE instanceof BoxCellElement) {
            ((BoxCellElement) leftPE).addSonBoxCE(box);
        }
        // When the left and up parents are the same box, that box gets the child only once.
        if (upPE instanceof BoxCellElement && upPE != leftPE) {
            ((BoxCellElement) upPE).addSonBoxCE(box);
        }
    }

    /**
     * 用户插入的格子放在它前面(扩展方向上)最近的结果格之后. 插入前的结果格还在原来的位置, 同位置的先算新插入的
     */
    private int insertIndex(BoxCellElement box) {
        // Direction 1 means across, so columns are compared. Any other direction, or no expand
        // attribute, compares rows.
        boolean across = get_ce_from() != null && get_ce_from().getCellExpandAttr() != null
                && get_ce_from().getCellExpandAttr().getDirection() == 1;
        int target = across ? box.getColumn() : box.getRow();
        int index = 0;
        int before = -1;
        for (int i = 0; i < resultBoxCE.size(); i++) {
            BoxCellElement other = (BoxCellElement) resultBoxCE.get(i);
            int position = across ? other.getColumn() : other.getRow();
            // The index moves past the greatest position below target. Among equal positions, only
            // a later new insert moves it further. Example: rows 2, 5, 5 with target 6 give index
            // 2. A target before all results gives index 0.
            if (position < target && (position > before || position == before && other.isNewInsert())) {
                before = position;
                index = i + 1;
            }
        }
        return index;
    }

    /**
     * 追加一组结果格
     */
    public void insert_more_ce(List boxes) {
        for (int i = 0; i < boxes.size(); i++) {
            insert_more_ce((BoxCellElement) boxes.get(i));
        }
    }

    public String getSourceDSName() {
        return sourceDSName;
    }

    public void setSourceDSName(String sourceDSName) {
        this.sourceDSName = sourceDSName;
    }

    public DataModel getSourceResultSet() {
        return sourceResultSet;
    }

    public void setSourceResultSet(DataModel sourceResultSet) {
        this.sourceResultSet = sourceResultSet;
    }
}
