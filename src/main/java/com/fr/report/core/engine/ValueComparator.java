package com.fr.report.core.engine;

import com.fr.general.ComparatorUtils;

import java.util.Comparator;

/**
 * 按值给下标排序, null排最前.
 */
public class ValueComparator implements Comparator {

    /**
     * Indexes are sorted, not values; each compared object must be an Integer within the bounds of
     * this array.
     */
    private Object[] values;
    private boolean asc;

    public ValueComparator(Object[] values, boolean asc) {
        this.values = values;
        this.asc = asc;
    }

    /**
     * Descending negates the whole result, so nulls come first ascending and last descending.
     */
    public int compare(Object o1, Object o2) {
        int r = compareValue(values[((Integer) o1).intValue()], values[((Integer) o2).intValue()]);
        return asc ? r : -r;
    }

    /**
     * Null sorts before any value and two nulls are equal; e.g. {null, 3, 1} ascending gives null,
     * 1, 3.
     */
    static int compareValue(Object v1, Object v2) {
        if (v1 == null) {
            return v2 == null ? 0 : -1;
        }
        if (v2 == null) {
            return 1;
        }
        return ComparatorUtils.compare(v1, v2);
    }
}
