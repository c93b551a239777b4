package com.fr.web.cluster;

import com.fr.file.ClusterService;

/**
 * Cluster nodes. The server runs alone and is no cluster node.
 */
public class ClusterManager {

    private static final ClusterManager INSTANCE = new ClusterManager();

    private ClusterManager() {
    }

    public static ClusterManager getInstance() {
        return INSTANCE;
    }

    /**
     * The cluster node of this machine, null on a single server
     */
    public ClusterService getSelfService() {
        // Always null here, so every caller must take the single-server path and cope with a null
        // node.
        return null;
    }
}
