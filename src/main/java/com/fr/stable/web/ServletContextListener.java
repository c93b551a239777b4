package com.fr.stable.web;

/**
 * Told when the report servlet starts and stops.
 */
public interface ServletContextListener {

    /**
     * ServletContext calls every listener in the order they were added.
     */
    void onServletStart();

    void onServletStop();
}
