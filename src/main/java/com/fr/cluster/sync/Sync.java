package com.fr.cluster.sync;

import java.util.HashMap;
import java.util.Map;

/**
 * Sync of config files between cluster nodes. A single server gets no config from other nodes: the callbacks are only kept.
 */
public class Sync {

    /**
     * A later register for the same file name replaces the earlier callback. The map is guarded by
     * the synchronized register.
     */
    private static final Map<String, PrepareCallback> CALLBACKS = new HashMap<String, PrepareCallback>();

    private Sync() {
    }

    /**
     * Registers the callback for a synchronised config file
     *
     * @param fileName the config file name
     * @param callback the callback
     */
    public static synchronized void register(String fileName, PrepareCallback callback) {
        CALLBACKS.put(fileName, callback);
    }
}
