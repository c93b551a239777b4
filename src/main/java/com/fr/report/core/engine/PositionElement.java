package com.fr.report.core.engine;

/**
 * 扩展结果中的一个位置: 它的左父格和上父格.
 */
public interface PositionElement {

    /**
     * May be null: sources of cells with no left parent are created with none.
     */
    PositionElement getLeftPE();

    PositionElement getUpPE();
}
