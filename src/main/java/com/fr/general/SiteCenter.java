package com.fr.general;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The addresses of the web sites the product links to, by kind (like "website.en_US"). They come
 * from the class path file com/fr/general/sites.properties and the system properties
 * fr.site.KIND, the latter first.
 */
public class SiteCenter {

    private static final SiteCenter INSTANCE = new SiteCenter();
    private static final String SITES_FILE = "com/fr/general/sites.properties";

    private final Properties sites = new Properties();

    private SiteCenter() {
        // The file is read once, when the class is first used. When it is missing the set stays
        // empty.
        InputStream in = SiteCenter.class.getClassLoader().getResourceAsStream(SITES_FILE);
        if (in != null) {
            try {
                // The stream is closed even when loading fails. An IOException is logged, and
                // whatever was loaded stays.
                try {
                    sites.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public static SiteCenter getInstance() {
        return INSTANCE;
    }

    /**
     * The address of the kind, or defaultUrl when none is set.
     */
    public String acquireUrlByKind(String kind, String defaultUrl) {
        // The system property is read on each call, so a property set at run time takes effect.
        // "fr.site.X" overrides the file entry X.
        String url = System.getProperty("fr.site." + kind);
        if (url == null) {
            url = sites.getProperty(kind);
        }
        // A blank value counts as not set. A blank system property gives defaultUrl without
        // looking at the file.
        return url == null || url.trim().length() == 0 ? defaultUrl : url.trim();
    }
}
