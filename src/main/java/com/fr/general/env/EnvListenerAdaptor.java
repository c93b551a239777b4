package com.fr.general.env;

/**
 * Listener of env changes; override what is needed. Higher priority is told first.
 */
public class EnvListenerAdaptor {

    private int priority;

    /**
     * Priority 0: listeners with a positive priority are told before this one, negative ones after
     * it.
     */
    public EnvListenerAdaptor() {
        this(0);
    }

    public EnvListenerAdaptor(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Before leaving the current env
     */
    public void beforeSignOut() {
    }

    /**
     * After entering a new env
     */
    public void afterSignIn() {
    }
}
