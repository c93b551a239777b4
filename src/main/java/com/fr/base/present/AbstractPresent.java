package com.fr.base.present;

import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;

/**
 * Base of the presents: shows the value unchanged and depends on nothing.
 */
public abstract class AbstractPresent implements Present {

    public Object present(Object value, Calculator c) {
        return value;
    }

    public Object present(Object value, Calculator c, ColumnRow referredCellCR) {
        // Ignores the cell position by default; subclasses that need it override this.
        return present(value, c);
    }

    public Object getPresentPrototype() {
        return null;
    }

    public String[] dependence(CalculatorProvider ca) {
        // A new empty array each call: no dependencies.
        return new String[0];
    }

    public void analyzeCorrelative(CalculatorProvider expProvider, ExTool et, ColumnRow cellKey) {
        // a present without formulas refers to no cell
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
