package com.fr.stable.fun;

/**
 * Gives the folder of the shared modules.
 */
public interface ModuleShareProcessor {

    /**
     * @return the share folder path
     */
    String getShareDir();
}
