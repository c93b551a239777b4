package com.fr.base.mobile.utils;

/**
 * Helpers for the mobile clients.
 */
public class MobileUtils {

    /**
     * The page of the HTML5 mobile client, present on the class path when that client is installed.
     */
    public static final String H5_PAGE = "/com/fr/h5/index.html";

    private MobileUtils() {
    }

    /**
     * Whether the HTML5 mobile client is installed, so mobile pages may be shown with it.
     */
    public static boolean hasH5() {
        // Looks on the class path on every call; a null resource means the client is absent.
        return MobileUtils.class.getResource(H5_PAGE) != null;
    }
}
