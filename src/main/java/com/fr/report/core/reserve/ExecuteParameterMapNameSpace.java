package com.fr.report.core.reserve;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 执行时的参数: 参数名不分大小写, 可带或不带前面的$.
 */
public class ExecuteParameterMapNameSpace extends AbstractNameSpace {

    private Map parameters = new HashMap();

    /**
     * Keys are stored normalized and null keys are skipped; keys that differ only by case or a
     * leading $ collide, and which value survives depends on the map's iteration order.
     */
    private ExecuteParameterMapNameSpace(Map map) {
        if (map != null) {
            for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                if (entry.getKey() != null) {
                    parameters.put(normalize(entry.getKey().toString()), entry.getValue());
                }
            }
        }
    }

    public static ExecuteParameterMapNameSpace create(Map map) {
        return new ExecuteParameterMapNameSpace(map);
    }

    /**
     * Strips at most one leading $ and upper-cases, so "$name", "Name" and "NAME" all become
     * "NAME", but "$$a" becomes "$A".
     */
    private static String normalize(String name) {
        String n = name.startsWith("$") ? name.substring(1) : name;
        return n.toUpperCase();
    }

    /**
     * Lookups are normalized the same way as stored keys, so case and a single leading $ never
     * matter; non-String names give null.
     */
    public Object getVariable(Object var, CalculatorProvider calculator) {
        if (!(var instanceof String)) {
            return null;
        }
        return parameters.get(normalize((String) var));
    }
}
