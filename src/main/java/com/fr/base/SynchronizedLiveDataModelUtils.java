package com.fr.base;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorKey;

import java.util.HashMap;
import java.util.Map;

/**
 * The data models already computed in a calculation, shared by name through the calculator so
 * that a table data is not queried again.
 */
public class SynchronizedLiveDataModelUtils {
    public static final CalculatorKey SHARE_KEY = CalculatorKey.createKey("SE_LIVE_DATA_MODEL_SHARE");

    private SynchronizedLiveDataModelUtils() {
    }

    /**
     * The data model shared under the name in the calculation of c, null when there is none.
     */
    public static DataModel getSELiveDataModel4Share(Calculator c, String name) {
        if (c == null || name == null) {
            return null;
        }
        Map map = (Map) c.getAttribute(SHARE_KEY);
        // A calculation that never shared a model has no map yet.
        if (map == null) {
            return null;
        }
        synchronized (map) {
            return (DataModel) map.get(name);
        }
    }

    /**
     * Shares the data model under the name in the calculation of c.
     */
    public static void putSELiveDataModel4Share(Calculator c, String name, DataModel model) {
        Map map;
        // Locking the calculator makes check-and-create one step, so two threads cannot each
        // install a map and lose entries.
        synchronized (c) {
            map = (Map) c.getAttribute(SHARE_KEY);
            if (map == null) {
                map = new HashMap();
                c.setAttribute(SHARE_KEY, map);
            }
        }
        // HashMap is not thread-safe, so every put and get locks the map itself.
        synchronized (map) {
            map.put(name, model);
        }
    }
}
