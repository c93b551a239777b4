package com.fr.script;

import com.fr.stable.ParameterProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameter map of a calculation: parameter name to value.
 */
public class CalculatorMap extends HashMap<String, Object> {

    public CalculatorMap() {
        super();
    }

    public static CalculatorMap createEmptyMap() {
        return new CalculatorMap();
    }

    /**
     * A copy of the map.
     */
    public static CalculatorMap create(Map map) {
        CalculatorMap calculatorMap = new CalculatorMap();
        if (map != null) {
            // Copies the entries only; values are shared with the given map. A null map gives an
            // empty one.
            calculatorMap.putAll(map);
        }
        return calculatorMap;
    }

    /**
     * The names and values of the parameters.
     */
    public static CalculatorMap create(ParameterProvider[] parameters) {
        CalculatorMap calculatorMap = new CalculatorMap();
        if (parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
                // Null entries are skipped. For duplicate names the later parameter wins.
                if (parameters[i] != null) {
                    calculatorMap.put(parameters[i].getName(), parameters[i].getValue());
                }
            }
        }
        return calculatorMap;
    }
}
