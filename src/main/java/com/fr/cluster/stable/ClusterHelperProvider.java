package com.fr.cluster.stable;

/**
 * Cluster state
 */
public interface ClusterHelperProvider {

    /**
     * Role of this machine
     */
    ClusterState getClusterState();

    /**
     * Address of the machine of the main service
     */
    String getMainServiceIP();
}
