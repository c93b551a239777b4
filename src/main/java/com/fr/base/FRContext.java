package com.fr.base;

import com.fr.general.FRLogger;
import com.fr.general.env.EnvContext;

import java.io.InputStream;
import java.util.Locale;

/**
 * The report context: current env, logger, locale.
 */
public class FRContext {

    /**
     * Static, so one env is shared by the whole JVM until setCurrentEnv replaces it.
     */
    private static Env currentEnv = null;
    private static final DefaultValues DEFAULT_VALUES = new DefaultValues();

    private FRContext() {
    }

    /**
     * The current env, null before one is set
     */
    public static Env getCurrentEnv() {
        return currentEnv;
    }

    /**
     * Changes the current env and tells the env listeners
     *
     * @param env the new env
     */
    public static void setCurrentEnv(Env env) {
        // Sign-out is fired only when an env was set. Sign-in is always fired, after the field
        // changes, so listeners see the new env.
        if (currentEnv != null) {
            EnvContext.fireBeforeSignOut();
        }
        currentEnv = env;
        EnvContext.fireAfterSignIn();
    }

    /**
     * The logger
     */
    public static FRLogger getLogger() {
        return FRLogger.getLogger();
    }

    /**
     * The server locale: the default locale of the JVM
     */
    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /**
     * Default values, e.g. the default date format
     */
    public static DefaultValues getDefaultValues() {
        return DEFAULT_VALUES;
    }

    /**
     * Reads a resource of the resources folder of the current env
     *
     * @param name the resource name
     * @return the input, null when missing or when there is no env
     */
    public static InputStream getResourceStream(String name) {
        // Both "no env" and a failed read give null, the same as a missing resource. Read
        // exceptions are logged, not thrown.
        if (currentEnv == null) {
            return null;
        }
        try {
            return currentEnv.readResource(name);
        } catch (Exception e) {
            getLogger().error(e.getMessage(), e);
            return null;
        }
    }
}
