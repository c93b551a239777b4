package com.fr.general;

import com.fr.base.ConfigProvider;

/**
 * Holds the server configuration in force, for the code that cannot name its manager.
 */
public class ManagerFactory {

    /**
     * Volatile, so a provider put by one thread is seen by the others. null is accepted.
     */
    private static volatile ConfigProvider configProvider;

    private ManagerFactory() {
    }

    /**
     * Puts the configuration in force.
     */
    public static void registerConfigProvider(ConfigProvider provider) {
        configProvider = provider;
    }
}
