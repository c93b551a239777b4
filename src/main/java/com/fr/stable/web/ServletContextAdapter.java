package com.fr.stable.web;

/**
 * A listener that does nothing unless a method is overridden.
 */
public abstract class ServletContextAdapter implements ServletContextListener {

    /**
     * Subclasses override only the event they need; the other does nothing.
     */
    public void onServletStart() {
        // nothing to do by default
    }

    public void onServletStop() {
        // nothing to do by default
    }
}
