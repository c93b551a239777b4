package com.fr.report.enhancement.engine.write.wrapper.util;

import com.fr.stable.ColumnRow;

import java.util.Set;

/**
 * What deleting (or restoring) rows did: the sheets whose cells changed and the cell to select
 * next, null when there is none.
 */
public class DeleteRowResult {
    /**
     * Held as passed, not copied. It lists the sheets whose cells changed.
     */
    private Set<Integer> effectedSheet;
    /**
     * Null when no cell is to be selected next.
     */
    private ColumnRow nextSelected;

    public DeleteRowResult(Set<Integer> effectedSheet, ColumnRow nextSelected) {
        this.effectedSheet = effectedSheet;
        this.nextSelected = nextSelected;
    }

    public Set<Integer> getEffectedSheet() {
        return effectedSheet;
    }

    public ColumnRow getNextSelected() {
        return nextSelected;
    }
}
