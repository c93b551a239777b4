package com.fr.report.core.sequence;

import com.fr.base.BaseFormula;
import com.fr.general.FArray;
import com.fr.parser.DatasetFunctionCall;
import com.fr.report.core.data.SEDataSetFunction;
import com.fr.report.core.engine.BoxCellElement;
import com.fr.report.core.engine.SheetEngine;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

import java.util.List;

/**
 * 用执行引擎的结果来解析格子引用: 一个格子时为它的值, 多个时为数组.
 */
public class ExecutorNameSpace extends AbstractNameSpace {

    private SheetEngine se;

    public ExecutorNameSpace(SheetEngine se) {
        this.se = se;
    }

    /**
     * Dataset function calls are handled before cell references, and any other kind of name gives
     * null.
     */
    public Object getVariable(Object var, CalculatorProvider calculator) {
        if (var instanceof DatasetFunctionCall) {
            return new SEDataSetFunction(se).resolveDatasetFunction((DatasetFunctionCall) var);
        }
        if (!(var instanceof ColumnRowRange)) {
            return null;
        }
        List boxes = se.resolveColumnRowRange((ColumnRowRange) var);
        if (boxes.isEmpty()) {
            return null;
        }
        // A single box yields its plain value rather than a one-element array.
        if (boxes.size() == 1) {
            return valueOf((BoxCellElement) boxes.get(0));
        }
        // Many boxes become an FArray in the order the engine returned them.
        FArray array = new FArray();
        for (int i = 0; i < boxes.size(); i++) {
            array.add(valueOf((BoxCellElement) boxes.get(i)));
        }
        return array;
    }

    /**
     * A formula value gives its stored result; the formula is not evaluated again here.
     */
    private static Object valueOf(BoxCellElement box) {
        Object v = box.getValue();
        return v instanceof BaseFormula ? ((BaseFormula) v).getResult() : v;
    }
}
