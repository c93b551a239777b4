package com.fr.write;

import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.write.cal.WriteSheet;

/**
 * The write result sheet as the submit code sees it: it runs a write action once for each result
 * row of the given template cells.
 */
public interface WBProvider extends WriteSheet {

    /**
     * Runs the action for every result row of rows (relative to the result cell row, if valid),
     * with the calculator standing on that row.
     *
     * @return the number of runs
     */
    int setCurrentColumnRow(ColumnRow[] rows, ColumnRow row, Calculator calculator, DBWriteAction dbWriteAction, int size) throws Exception;
}
