package com.fr.report.core.sequence;

import com.fr.general.ComparatorUtils;

import java.util.Comparator;

/**
 * 按排序依据比较结果格. 0 不排序, 1 升序, 其他降序; null排最前.
 */
public class SortOrderComparator implements Comparator {

    private int order;

    public SortOrderComparator(int order) {
        this.order = order;
    }

    /**
     * Order 0 makes every pair equal, so a stable sort keeps the input order unchanged.
     */
    public int compare(Object o1, Object o2) {
        if (order == 0) {
            return 0;
        }
        Object v1 = ((SortableCell) o1).getOrder();
        Object v2 = ((SortableCell) o2).getOrder();
        int r;
        if (v1 == null) {
            r = v2 == null ? 0 : -1;
        } else if (v2 == null) {
            r = 1;
        } else {
            r = ComparatorUtils.compare(v1, v2);
        }
        // Order 1 ascends with nulls first; any other nonzero order negates, putting nulls last.
        return order == 1 ? r : -r;
    }
}
