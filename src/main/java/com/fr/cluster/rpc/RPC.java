package com.fr.cluster.rpc;

import java.util.HashMap;
import java.util.Map;

/**
 * Remote call registry. On a single server every service is local: the proxy is the local object.
 */
public class RPC {

    private static final Map<Class, Object> SKELETONS = new HashMap<Class, Object>();

    private RPC() {
    }

    /**
     * Registers a service object of this machine
     */
    public static synchronized void registerSkeleton(Object skeleton) {
        if (skeleton != null) {
            // Keyed by the runtime class: a second object of the same class replaces the first.
            SKELETONS.put(skeleton.getClass(), skeleton);
        }
    }

    /**
     * Gives the proxy of a service
     *
     * @param clazz the service class
     * @param ip    address of the machine of the service
     * @return the service object registered on this machine, null when none
     */
    public static synchronized Object getProxy(Class clazz, String ip) {
        // The ip is ignored; lookup needs the exact registered class, not an interface or
        // superclass.
        return SKELETONS.get(clazz);
    }
}
