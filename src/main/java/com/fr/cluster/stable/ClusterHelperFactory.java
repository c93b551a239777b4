package com.fr.cluster.stable;

import java.net.InetAddress;

/**
 * Gives the cluster state. The server runs alone and is its own main service.
 */
public class ClusterHelperFactory {

    private static final ClusterHelperProvider SINGLE = new ClusterHelperProvider() {
        public ClusterState getClusterState() {
            return ClusterState.SINGLE;
        }

        public String getMainServiceIP() {
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    };

    private ClusterHelperFactory() {
    }

    public static ClusterHelperProvider getProvider() {
        return SINGLE;
    }
}
