package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

/**
 * Resolves the names through another calculator, with all the name spaces pushed onto it.
 */
public class CalculatorNameSpace extends AbstractNameSpace {
    private Calculator calculator;

    public CalculatorNameSpace(Calculator calculator) {
        this.calculator = calculator;
    }

    public Object getVariable(Object var, CalculatorProvider provider) {
        // A calculator that has itself as a name space would otherwise call resolveVariable on
        // itself endlessly.
        if (calculator == null || calculator == provider) {
            return null;
        }
        return calculator.resolveVariable(var);
    }
}
