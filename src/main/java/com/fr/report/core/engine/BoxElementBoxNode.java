package com.fr.report.core.engine;

/**
 * 箱型表中的一个节点, 对应模板中的一个格子.
 */
public interface BoxElementBoxNode {

    /**
     * Column and row of the template cell this node stands for.
     */
    int getColumnIndex();

    int getRowIndex();
}
