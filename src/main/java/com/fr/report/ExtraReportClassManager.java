package com.fr.report;

import com.fr.stable.plugin.ExtraReportClassManagerProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds the report plugin objects, by mark: one object for a single mark, a set for an array mark.
 */
public class ExtraReportClassManager implements ExtraReportClassManagerProvider {

    /**
     * Created lazily under the class lock. The public constructor still allows other instances,
     * each with its own maps.
     */
    private static ExtraReportClassManager instance;

    private final Map<String, Object> singles = new HashMap<String, Object>();
    private final Map<String, Set<Object>> arrays = new HashMap<String, Set<Object>>();

    public ExtraReportClassManager() {
    }

    public static synchronized ExtraReportClassManager getInstance() {
        if (instance == null) {
            instance = new ExtraReportClassManager();
        }
        return instance;
    }

    /**
     * The object registered under a single mark, or null.
     */
    public synchronized Object getSingle(String mark) {
        return singles.get(mark);
    }

    /**
     * The objects registered under an array mark; an empty set when there is none.
     */
    public synchronized <T> Set<T> getArray(String mark) {
        Set<Object> set = arrays.get(mark);
        if (set == null) {
            // This is the shared immutable empty set, so adding to it throws.
            return Collections.emptySet();
        }
        // A copy in registration order, so callers may iterate while others register. The element
        // type is not checked, so a wrong T fails only when an element is used.
        return (Set<T>) new LinkedHashSet<Object>(set);
    }
}
