/*
 * Holds one BaseFormula in a mutable holder whose equals is identity. Two holders wrapping the
 * same formula therefore never compare equal, so contains or indexOf on a list finds only the very
 * same holder.
 */
package com.fr.web.core.action;

import com.fr.base.BaseFormula;

/**
 * 包装一个公式.
 */
public class FormulaHolder {
    private BaseFormula formula;

    /**
     * 构造函数.
     */
    public FormulaHolder(BaseFormula formula) {
        this.setFormula(formula);
    }

    /**
     * 只有同一个对象才相等.
     */
    @Override
    public boolean equals(Object formula) {
        return formula == this;
    }

    /**
     * 设置.
     */
    public void setFormula(BaseFormula formula) {
        this.formula = formula;
    }

    /**
     * 返回公式.
     * 
     *
     */
    public BaseFormula getFormula() {
        return formula;
    }

}
