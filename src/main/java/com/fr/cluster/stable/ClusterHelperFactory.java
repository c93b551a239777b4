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
            try {
                return InetAddress.getLocalHost().getHostAddress();
            } catch (Exception e) {
                return "127.0.0.1";
            }
        }
    };

    private ClusterHelperFactory() {
    }

    public static ClusterHelperProvider getProvider() {
        return SINGLE;
    }
}
