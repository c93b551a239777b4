package com.fr.report.core.sheet;

import com.fr.calculate.cell.BoxCEProvider;

/**
 * 对一个结果格的每个子孙格执行.
 */
public interface FamilyMemberEachAction {

    /**
     * Called once for each descendant of a result cell.
     */
    void run(BoxCEProvider cur);
}
