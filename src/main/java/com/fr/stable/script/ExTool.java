package com.fr.stable.script;

import com.fr.stable.ColumnRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Set on a calculator under TAG, it sees every cell range of the statements given to
 * exStatement. While createRelation is on, it records which ranges each cell refers to.
 */
public class ExTool {
    /**
     * One key object for all calculators; the tool is found only through this instance.
     */
    public static final CalculatorKey TAG = CalculatorKey.createKey("ExTool");

    private boolean createRelation = false;
    /**
     * Ranges per cell, each listed once, in the order first seen.
     */
    private Map<ColumnRow, List<ColumnRowRange>> relations = new HashMap<ColumnRow, List<ColumnRowRange>>();

    public void setCreateRelation(boolean createRelation) {
        this.createRelation = createRelation;
    }

    /**
     * Returns the range to write in the statement of the cell cellKey in place of range.
     */
    public ColumnRowRange exColumnRowRange(ColumnRow cellKey, ColumnRowRange range) {
        // Nothing is recorded while createRelation is off or without a current cell.
        if (createRelation && cellKey != null) {
            List<ColumnRowRange> list = relations.get(cellKey);
            if (list == null) {
                list = new ArrayList<ColumnRowRange>();
                relations.put(cellKey, list);
            }
            if (!list.contains(range)) {
                list.add(range);
            }
        }
        // The range comes back unchanged, so statements keep their references.
        return range;
    }
}
