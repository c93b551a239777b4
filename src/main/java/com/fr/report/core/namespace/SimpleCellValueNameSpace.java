package com.fr.report.core.namespace;

import com.fr.report.core.SimpleColumnRowNameSpace;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

/**
 * 按位置取计算器中当前报表(Report.KEY)的格子值.
 */
public class SimpleCellValueNameSpace extends AbstractNameSpace {

    /**
     * Holds no state, so one shared instance serves every calculator.
     */
    private static final SimpleCellValueNameSpace INSTANCE = new SimpleCellValueNameSpace();

    private SimpleCellValueNameSpace() {
    }

    public static SimpleCellValueNameSpace getInstance() {
        return INSTANCE;
    }

    /**
     * Answers only ColumnRowRange names, and only when the calculator's Report.KEY attribute is an
     * ElementCase; anything else returns null.
     */
    public Object getVariable(Object var, CalculatorProvider calculator) {
        if (!(var instanceof ColumnRowRange)) {
            return null;
        }
        Object report = calculator.getAttribute(Report.KEY);
        if (!(report instanceof ElementCase)) {
            return null;
        }
        return SimpleColumnRowNameSpace.resolveColumnRowRange((ColumnRowRange) var, (ElementCase) report);
    }
}
