package com.fr.file;

/**
 * Cluster config. The server runs alone without cluster.
 */
public class ClusterConfigManager {

    private static final ClusterConfigManager INSTANCE = new ClusterConfigManager();

    private ClusterConfigManager() {
    }

    public static ClusterConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Whether a cluster is used: a single server uses none
     */
    public boolean isUseCluster() {
        // Always false, so every caller takes the single-server path.
        return false;
    }
}
