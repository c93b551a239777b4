package com.fr.report.core.utils;

import com.fr.base.BaseFormula;
import com.fr.base.FRContext;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;

/**
 * 公式的计算.
 */
public class ScriptUtils {

    private ScriptUtils() {
    }

    /**
     * 计算公式, 结果记到公式上并返回; 计算出错时记日志, 结果为null
     */
    public static Object executeNormalFormula(Calculator calculator, BaseFormula formula) {
        // The result is written to the formula even when evaluation fails, so an earlier result is
        // replaced by null.
        Object result = null;
        try {
            result = calculator.evalValue(formula.getPureContent());
        } catch (UtilEvalError e) {
            FRContext.getLogger().error("error happens at calculate formula\nformula expression is "
                    + formula.getContent() + "\nerror message is " + e.getMessage(), e);
        }
        formula.setResult(result);
        return result;
    }
}
