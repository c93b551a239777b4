package com.fr.general;

import com.fr.base.DefaultValues;
import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.stable.EnvChangedListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The context every module shares: the current env, the default values, and the listeners of a
 * change of the env.
 */
public class GeneralContext {

    /**
     * Copy-on-write lets a listener be added while the list is being fired: the loop goes over a
     * snapshot. Adding the same listener twice makes it hear each change twice.
     */
    private static final List<EnvChangedListener> ENV_CHANGED_LISTENERS = new CopyOnWriteArrayList<EnvChangedListener>();

    private GeneralContext() {
    }

    /**
     * @return the current env, null before one is set
     */
    public static Env getEnvProvider() {
        return FRContext.getCurrentEnv();
    }

    /**
     * @return the default values, e.g. the date format
     */
    public static DefaultValues getDefaultValues() {
        return FRContext.getDefaultValues();
    }

    /**
     * @param listener told each time the current env changes
     */
    public static void addEnvChangedListener(EnvChangedListener listener) {
        if (listener != null) {
            ENV_CHANGED_LISTENERS.add(listener);
        }
    }

    /**
     * Tells the listeners that the current env changed.
     */
    public static void fireEnvChangedListener() {
        for (EnvChangedListener listener : ENV_CHANGED_LISTENERS) {
            try {
                listener.envChanged();
            } catch (RuntimeException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }
}
