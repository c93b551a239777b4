package com.fr.file;

/**
 * A service node of a cluster
 */
public class ClusterService {

    private final String serviceName;

    public ClusterService(String serviceName) {
        // The name is fixed for the life of the node.
        this.serviceName = serviceName;
    }

    /**
     * The node name
     */
    public String getServiceName() {
        return serviceName;
    }
}
