package com.fr.report.worksheet;

import com.fr.report.core.engine.RelationGroup;
import com.fr.report.report.ResultECReport;
import com.fr.stable.ColumnRow;

import java.util.List;
import java.util.Map;

/**
 * A calculated sheet whose formula relations are kept, so that cells can be recalculated.
 */
public interface CalculatableReport extends ResultECReport {

    /**
     * The relations of the cell packed as ColumnRow.toLongValue; null when none is recorded.
     */
    RelationGroup getFormulaRelation(long columnRow);

    /**
     * The relations of the cell at cr; null when none is recorded.
     */
    RelationGroup getFormulaRelation(ColumnRow cr);

    /**
     * Gives the cell a new value and calculates again the cells depending on it; returns the
     * relations of the cells that changed.
     */
    List recalculateCertainCell(ColumnRow cr, Object value, Map parameters) throws Exception;
}
