package com.fr.report.core.engine;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * 一段计算(如校验)中的变量作用域.
 */
public class ExpressionScope extends AbstractNameSpace {

    private Map variables = new HashMap();

    private ExpressionScope() {
    }

    public static ExpressionScope create() {
        return new ExpressionScope();
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        // Variables are looked up by the string form of the name. A null name gives null.
        return var == null ? null : variables.get(var.toString());
    }
}
