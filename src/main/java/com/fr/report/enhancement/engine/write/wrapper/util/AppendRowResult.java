package com.fr.report.enhancement.engine.write.wrapper.util;

import com.fr.write.AppendRowData;

import java.util.Set;

/**
 * What inserting rows did: the sheets whose cells changed and the data of the appended rows.
 */
public class AppendRowResult {
    /**
     * Indexes of the sheets whose cells changed. The set is held as passed, not copied.
     */
    private Set<Integer> effectedSheet;
    private AppendRowData appendRowData;

    public AppendRowResult(Set<Integer> effectedSheet, AppendRowData appendRowData) {
        this.effectedSheet = effectedSheet;
        this.appendRowData = appendRowData;
    }

    public Set<Integer> getEffectedSheet() {
        return effectedSheet;
    }

    public AppendRowData getAppendRowData() {
        return appendRowData;
    }
}
