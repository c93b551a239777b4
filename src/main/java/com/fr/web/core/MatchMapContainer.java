package com.fr.web.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a parameter map, and tells whether other parameters are the same.
 */
public class MatchMapContainer {

    protected Map paraMap;

    public MatchMapContainer() {
        this(null);
    }

    public MatchMapContainer(Map paraMap) {
        // The map is copied, so later changes to the caller's map do not change what is matched.
        this.paraMap = paraMap == null ? new HashMap() : new HashMap(paraMap);
    }

    /**
     * @param map parameters
     * @return true when they hold the same entries as the kept ones
     */
    public boolean match(Map map) {
        // A null map counts as empty, so it matches a container made with no parameters.
        Map other = map == null ? new HashMap() : map;
        return paraMap.equals(other);
    }
}
