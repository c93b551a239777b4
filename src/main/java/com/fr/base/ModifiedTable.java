package com.fr.base;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The names of the connections or server table datas that were modified, each with the id of
 * the user who modified it.
 */
public class ModifiedTable {
    /**
     * Keeps the names in insertion order. The live map is returned, so callers change it directly.
     */
    private Map<String, String> modifierMap = new LinkedHashMap<String, String>();

    /**
     * Name of the modified item to the id of its modifier.
     */
    public Map<String, String> getModifierMap() {
        return modifierMap;
    }
}
