package com.fr.report.worksheet;

import com.fr.data.core.Compare;

/**
 * The filter applied to a box of an analysis sheet.
 */
public class FilterInfo {

    /**
     * Null until setCompare is called.
     */
    private Compare compare;

    public FilterInfo() {
    }

    /**
     * The condition the values are compared with; null when the filter is a list of values.
     */
    public Compare getCompare() {
        return compare;
    }

    public void setCompare(Compare compare) {
        this.compare = compare;
    }
}
