package com.fr.base;

/**
 * Gives the server config
 */
public class ConfigManagerFactory {

    private ConfigManagerFactory() {
    }

    /**
     * The server config of the current env
     */
    public static ConfigManagerProvider getProviderInstance() {
        // Delegates to ConfigManager, so callers see it only through the provider interface.
        return ConfigManager.getProviderInstance();
    }
}
