package com.fr.report.core.sheet;

import com.fr.calculate.cell.BoxCEProvider;

import java.util.List;

/**
 * 对一个结果格的每个子格子的结果列表执行.
 */
public interface FamilyMemberAction {

    /**
     * Called with the result list of one child cell.
     */
    void runArray(List<? extends BoxCEProvider> list);
}
