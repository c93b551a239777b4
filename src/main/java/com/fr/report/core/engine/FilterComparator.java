package com.fr.report.core.engine;

import com.fr.base.FRContext;
import com.fr.data.SingleRowNameSpace;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Node;

import java.util.Comparator;

/**
 * 按公式(在每一行上计算)给下标排序. 多个公式依次比较.
 */
public class FilterComparator implements Comparator {

    private Object[][] keys;
    private boolean[] asc;

    /**
     * @param nodes 排序公式
     * @param asc   各公式是否升序
     * @param rows  下标对应的数据行
     * @param c     计算器
     * @param ns    当前行的名字空间, 已在计算器中
     */
    public FilterComparator(Node[] nodes, boolean[] asc, int[] rows, Calculator c, SingleRowNameSpace ns) {
        this.asc = asc;
        // Keys are computed once, one array slot per entry of rows, so compare does no formula
        // work. The compared objects are Integer indexes into rows, not row numbers.
        this.keys = new Object[rows.length][nodes.length];
        for (int i = 0; i < rows.length; i++) {
            ns.setRowIndex(rows[i]);
            for (int k = 0; k < nodes.length; k++) {
                try {
                    keys[i][k] = c.evalValue(nodes[k]);
                } catch (UtilEvalError e) {
                    // A failed formula leaves its key null, and building the keys continues.
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    public int compare(Object o1, Object o2) {
        Object[] k1 = keys[((Integer) o1).intValue()];
        Object[] k2 = keys[((Integer) o2).intValue()];
        for (int k = 0; k < k1.length; k++) {
            int r = ValueComparator.compareValue(k1[k], k2[k]);
            if (r != 0) {
                // Formulas beyond the length of asc sort ascending.
                return k < asc.length && !asc[k] ? -r : r;
            }
        }
        return 0;
    }
}
