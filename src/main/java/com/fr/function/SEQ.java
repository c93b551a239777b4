package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.Function;

import java.util.HashMap;
import java.util.Map;

/**
 * SEQ(): 1, 2, 3... one more at each call in the same calculation. SEQ(name) counts apart for
 * each name.
 */
public class SEQ extends AbstractFunction {
    /**
     * Attribute of the calculator holding the counters, name to last number.
     */
    public static final CalculatorKey SEQMAP = CalculatorKey.createKey("SEQMAP");

    private static final String DEFAULT = "";

    public Object run(Object[] args) {
        // An absent or null first argument counts under DEFAULT, so it shares its counter with
        // SEQ() called with no arguments.
        String name = args.length > 0 && args[0] != null ? args[0].toString() : DEFAULT;
        Map map = null;
        if (getCalculator() != null) {
            map = (Map) getCalculator().getAttribute(SEQMAP);
            if (map == null) {
                map = new HashMap();
                // The map is stored on the calculator, so later calls within the same calculation
                // continue the count. A new calculator starts again at 1.
                getCalculator().setAttribute(SEQMAP, map);
            }
        }
        // Without a calculator nothing can be kept, so every call gives 1.
        if (map == null) {
            return Integer.valueOf(1);
        }
        Integer last = (Integer) map.get(name);
        // The first call for a name gives 1. After the counter holds 3, the next call gives 4.
        Integer next = Integer.valueOf(last == null ? 1 : last.intValue() + 1);
        map.put(name, next);
        return next;
    }

    public Function.Type getType() {
        return OTHER;
    }

    public String getCN() {
        return "SEQ(): 返回数值，在整个报表执行过程中，返回该函数被第几次执行。\n示例：\nSEQ()在第一次执行时，结果为1。\nSEQ()在第二次执行时，结果为2。";
    }

    public String getEN() {
        return "SEQ(): Returns how many times the function has been run during the report calculation.\nExample:\nSEQ() returns 1 the first time it runs.\nSEQ() returns 2 the second time it runs.";
    }
}
