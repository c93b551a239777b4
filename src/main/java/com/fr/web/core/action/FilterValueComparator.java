package com.fr.web.core.action;

import com.fr.general.ComparatorUtils;

import java.util.Comparator;

/**
 * 过滤项的排序: 空值在前, 其余按值的大小, 公式按计算结果
 */
public class FilterValueComparator implements Comparator<ElementBundle> {

    /**
     * 空值单元格在过滤项中的键, 过滤时(ViewHistoryCMD)按它认出空值
     */
    public static final Object NULL_KEY = NullValue.INSTANCE;

    /**
     * The comparator keeps no state, so this one shared instance serves every caller.
     */
    private static final FilterValueComparator COMPARATOR = new FilterValueComparator();

    private FilterValueComparator() {
    }

    /**
     * 过滤项的比较器
     *
     * @return 比较器
     */
    public static Comparator<ElementBundle> getComparator() {
        return COMPARATOR;
    }

    /**
     * 比较两个过滤项的值
     */
    public int compare(ElementBundle b1, ElementBundle b2) {
        // A formula compares by its result. A null value and a null result both become NULL_KEY,
        // so the two kinds of empty sort together.
        Object v1 = valueOf(b1.getObject());
        Object v2 = valueOf(b2.getObject());
        // NULL_KEY is a single object, so identity is enough to find two empty values equal.
        if (v1 == v2) {
            return 0;
        }
        if (v1 == NULL_KEY) {
            return -1;
        }
        if (v2 == NULL_KEY) {
            return 1;
        }
        // Only non-empty values get here. Both are empties first, by the checks above.
        return ComparatorUtils.compare(v1, v2);
    }

    private static Object valueOf(Object value) {
        if (value instanceof FormulaHolder) {
            Object result = ((FormulaHolder) value).getFormula().getResult();
            return result == null ? NULL_KEY : result;
        }
        return value == null ? NULL_KEY : value;
    }
}
