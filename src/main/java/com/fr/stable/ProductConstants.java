package com.fr.stable;

import java.io.File;

/**
 * Facts about the product: its version, its web site, the folder of its environment.
 */
public class ProductConstants {

    /**
     * The version of the product.
     */
    public static final String VERSION = "8.0";

    /**
     * The web site shown by "company website": the system property fr.website.url (empty when
     * not set).
     */
    public static final String WEBSITE_URL = System.getProperty("fr.website.url", "");

    /**
     * Not instantiable; holds only constants and lookups.
     */
    private ProductConstants() {
    }

    /**
     * The folder of the environment of the user: the system property fr.env.home when set, else
     * the folder .fr_env in the user's home.
     */
    public static String getEnvHome() {
        // Read on every call, so a change to the property shows on the next call.
        String home = System.getProperty("fr.env.home");
        // A value of only spaces counts as unset.
        if (home != null && home.trim().length() > 0) {
            return home;
        }
        return System.getProperty("user.home") + File.separator + ".fr_env";
    }
}
