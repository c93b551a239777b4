package com.fr.file;

import com.fr.base.Env;
import com.fr.base.FRContext;

import java.io.File;

/**
 * Where cache files go
 */
public class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    private CacheManager() {
    }

    public static CacheManager getProviderInstance() {
        return INSTANCE;
    }

    /**
     * The cache folder: cache under the env root, the system temp folder without env
     */
    public File getCacheDirectory() {
        Env env = FRContext.getCurrentEnv();
        // Without an env, the system temp folder itself is used, not a subfolder.
        File dir = env == null ? new File(System.getProperty("java.io.tmpdir")) : new File(env.getPath(), "cache");
        if (!dir.exists()) {
            // Made on each call when absent, parent folders included.
            dir.mkdirs();
        }
        return dir;
    }
}
