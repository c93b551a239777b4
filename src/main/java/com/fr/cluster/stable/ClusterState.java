package com.fr.cluster.stable;

/**
 * Role of this machine in a cluster
 */
public enum ClusterState {
    /**
     * Leader
     */
    LEADER,
    /**
     * Member
     */
    MEMBER,
    /**
     * Single server, not in a cluster
     */
    SINGLE
}
