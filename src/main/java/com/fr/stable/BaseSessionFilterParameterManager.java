package com.fr.stable;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The names of the parameters that the modules keep out of the base session.
 */
public class BaseSessionFilterParameterManager {

    /**
     * Synchronized, so puts from several threads don't clash; LinkedHashSet keeps the first order
     * and drops duplicates.
     */
    private static final Set<String> FILTER_PARAMETERS = Collections.synchronizedSet(new LinkedHashSet<String>());

    private BaseSessionFilterParameterManager() {
    }

    /**
     * Adds parameter names to keep out.
     */
    public static void putFilterParameters(String[] names) {
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                // Null names are skipped.
                if (names[i] != null) {
                    FILTER_PARAMETERS.add(names[i]);
                }
            }
        }
    }
}
