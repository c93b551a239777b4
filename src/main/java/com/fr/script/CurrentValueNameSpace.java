package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

/**
 * Gives the current value to "$$$" in a formula.
 */
public class CurrentValueNameSpace extends AbstractNameSpace {
    /**
     * The name that the parser asks for "$$$".
     */
    private static final String CURRENT_VALUE = "$$";

    private Object currentValue;

    /**
     * A null current value is treated as unknown by Calculator.resolveVariable, so older name
     * spaces then answer "$$".
     */
    public CurrentValueNameSpace(Object currentValue) {
        this.currentValue = currentValue;
    }

    public void setCurrentValue(Object currentValue) {
        this.currentValue = currentValue;
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        // Calculator.set strips one '$', so set("$$$", v) stores under this same "$$".
        if (CURRENT_VALUE.equals(var)) {
            return currentValue;
        }
        return null;
    }
}
