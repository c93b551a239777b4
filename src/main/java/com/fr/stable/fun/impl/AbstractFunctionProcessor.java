package com.fr.stable.fun.impl;

import com.fr.stable.fun.FunctionProcessor;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the function processors: it counts the uses recorded through it, by function id.
 */
public abstract class AbstractFunctionProcessor implements FunctionProcessor {
    /**
     * Guarded by this object's lock, since a HashMap alone is not safe under concurrent records.
     */
    private final Map<Integer, Integer> counts = new HashMap<Integer, Integer>();

    public synchronized void recordFunction(FunctionProcessor function) {
        if (function == null) {
            return;
        }
        // Uses of functions with equal ids add to one count.
        Integer id = Integer.valueOf(function.getId());
        Integer count = counts.get(id);
        counts.put(id, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
    }
}
