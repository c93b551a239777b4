package com.fr.general.env;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Registers and tells the env listeners
 */
public class EnvContext {

    private static final List<EnvListenerAdaptor> LISTENERS = new ArrayList<EnvListenerAdaptor>();

    private EnvContext() {
    }

    /**
     * Adds a listener
     *
     * @param listener the listener
     */
    public static synchronized void listen(EnvListenerAdaptor listener) {
        // Null and already registered listeners are ignored, so each listener is told once per
        // event.
        if (listener == null || LISTENERS.contains(listener)) {
            return;
        }
        LISTENERS.add(listener);
        // higher priority first
        Collections.sort(LISTENERS, new Comparator<EnvListenerAdaptor>() {
            public int compare(EnvListenerAdaptor o1, EnvListenerAdaptor o2) {
                // Descending priority; Collections.sort is stable, so equal priorities keep their
                // order of registration.
                return o2.getPriority() < o1.getPriority() ? -1 : (o2.getPriority() == o1.getPriority() ? 0 : 1);
            }
        });
    }

    /**
     * Tells that the current env is left
     */
    public static void fireBeforeSignOut() {
        // Walks a copy without holding the lock, so a listener may call listen during the event; a
        // listener added then is told from the next event on.
        for (EnvListenerAdaptor listener : snapshot()) {
            listener.beforeSignOut();
        }
    }

    /**
     * Tells that a new env was entered
     */
    public static void fireAfterSignIn() {
        for (EnvListenerAdaptor listener : snapshot()) {
            listener.afterSignIn();
        }
    }

    /**
     * The copy is taken under the same lock as listen.
     */
    private static synchronized List<EnvListenerAdaptor> snapshot() {
        return new ArrayList<EnvListenerAdaptor>(LISTENERS);
    }
}
