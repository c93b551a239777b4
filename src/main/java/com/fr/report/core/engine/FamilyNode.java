package com.fr.report.core.engine;

import com.fr.report.cell.TemplateCellElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板格子的家谱节点: 父格, 子格, 以及同一父格下的兄弟.
 * previous/next按子格的先后(行, 列)串起所有兄弟; left/right只串起同一行的兄弟.
 */
public class FamilyNode {

    /**
     * 格子本身
     */
    public TemplateCellElement position;

    /**
     * 同position, 给按格子取位置的调用者用
     */
    public TemplateCellElement boxCell;

    /**
     * Child nodes in template cell order. linkSiblings joins them through previous/next and
     * left/right.
     */
    public List children = new ArrayList();

    public FamilyNode previous;
    public FamilyNode next;
    public FamilyNode left;
    public FamilyNode right;

    /**
     * position and boxCell start as the same cell.
     */
    public FamilyNode(TemplateCellElement position) {
        this.position = position;
        this.boxCell = position;
    }
}
