package com.fr.stable.web;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the listeners of the servlet start and stop.
 */
public class ServletContext {

    /**
     * Copy-on-write: a listener added while firing is not called in that round and causes no
     * ConcurrentModificationException.
     */
    private static final List<ServletContextListener> LISTENERS = new CopyOnWriteArrayList<ServletContextListener>();

    private ServletContext() {
    }

    public static void addServletContextListener(ServletContextListener listener) {
        // Null is ignored; the same listener added twice is called twice.
        if (listener != null) {
            LISTENERS.add(listener);
        }
    }

    /**
     * Tells every listener that the servlet started.
     */
    public static void fireServletStartListener() {
        // Called in the order added; an exception from one listener stops the rest.
        for (ServletContextListener listener : LISTENERS) {
            listener.onServletStart();
        }
    }

    /**
     * Tells every listener that the servlet stops.
     */
    public static void fireServletStopListener() {
        // Same order as start, not reversed.
        for (ServletContextListener listener : LISTENERS) {
            listener.onServletStop();
        }
    }
}
