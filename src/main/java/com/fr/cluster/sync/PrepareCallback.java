package com.fr.cluster.sync;

/**
 * Callback when a synchronised object arrives
 */
public interface PrepareCallback {

    /**
     * @param o the object received
     */
    void done(Object o);
}
