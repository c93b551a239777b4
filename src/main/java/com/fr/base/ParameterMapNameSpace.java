package com.fr.base;

import com.fr.stable.ParameterProvider;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A name space over a parameter map: $name (or a bare name) resolves to the value of the
 * parameter, the name compared first exactly, then ignoring case. A formula value is calculated
 * by the asking calculator.
 */
public class ParameterMapNameSpace extends AbstractNameSpace {
    /**
     * The formula parameters being calculated on this thread: a formula that refers to itself
     * resolves to nothing instead of looping.
     */
    private static final ThreadLocal<java.util.Set<String>> EVALUATING = new ThreadLocal<java.util.Set<String>>() {
        // Keyed by the name as asked, so a nested lookup of the same name from any name space on
        // this thread also resolves to null.
        protected java.util.Set<String> initialValue() {
            return new java.util.HashSet<String>();
        }
    };

    private Map parameterMap;

    private ParameterMapNameSpace(Map parameterMap) {
        // The map is kept, not copied: later changes to it are seen by lookups.
        this.parameterMap = parameterMap == null ? new HashMap() : parameterMap;
    }

    public static ParameterMapNameSpace create(Map parameterMap) {
        return new ParameterMapNameSpace(parameterMap);
    }

    public static ParameterMapNameSpace create(ParameterProvider[] parameters) {
        Map map = new HashMap();
        if (parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
                if (parameters[i] != null) {
                    // A later parameter with the same name replaces an earlier one; null entries
                    // are skipped.
                    map.put(parameters[i].getName(), parameters[i].getValue());
                }
            }
        }
        return new ParameterMapNameSpace(map);
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        if (!(var instanceof String)) {
            return null;
        }
        String name = (String) var;
        Object value = parameterMap.get(name);
        // Also reached for a key present with a null value. The first case-insensitive match in
        // the map's iteration order wins.
        if (value == null) {
            Iterator it = parameterMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                if (entry.getKey() != null && name.equalsIgnoreCase(entry.getKey().toString())) {
                    value = entry.getValue();
                    break;
                }
            }
        }
        // Without a calculator the formula object itself is returned, uncalculated.
        if (value instanceof BaseFormula && calculator != null) {
            if (!EVALUATING.get().add(name)) {
                return null;
            }
            try {
                return ((BaseFormula) value).evalValue(calculator);
            } catch (Exception e) {
                // A failing formula is logged and resolves to null.
                FRContext.getLogger().error(e.getMessage(), e);
                return null;
            } finally {
                EVALUATING.get().remove(name);
            }
        }
        return value;
    }
}
