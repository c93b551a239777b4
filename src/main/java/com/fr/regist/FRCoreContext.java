package com.fr.regist;

import java.util.ArrayList;
import java.util.List;

/**
 * The current licence. The server ships no licence file and reads none: the licence is always unlicensed.
 */
public class FRCoreContext {

    private static License license = null;
    private static final List<LicenseListener> LISTENERS = new ArrayList<LicenseListener>();

    private FRCoreContext() {
    }

    /**
     * The current licence
     */
    public static synchronized License currentLicense() {
        // Set lazily, so destroy only drops the licence until its next use.
        if (license == null) {
            init();
        }
        return license;
    }

    /**
     * Sets the current licence: unlicensed, since no licence file can be verified without a
     * licence key and none ships
     */
    public static synchronized void init() {
        // Sets the licence without telling the listeners, unlike stopLicense.
        license = License.unlicensed();
    }

    /**
     * Drops the current licence; it is read again on next use
     */
    public static synchronized void destroy() {
        license = null;
    }

    /**
     * Stops the licence (when the same licence runs in another server on this machine): unlicensed
     */
    public static synchronized void stopLicense() {
        license = License.unlicensed();
        // Called while the class lock is still held, because this method is synchronized.
        fireLicenseChanged();
    }

    /**
     * Listens to licence changes
     */
    public static synchronized void listenLicense(LicenseListener listener) {
        if (listener != null) {
            LISTENERS.add(listener);
        }
    }

    /**
     * Tells that the licence changed
     */
    public static void fireLicenseChanged() {
        List<LicenseListener> listeners;
        synchronized (FRCoreContext.class) {
            // The listeners are copied under the lock and called from the copy, so a listener
            // added during the calls is not called this time.
            listeners = new ArrayList<LicenseListener>(LISTENERS);
        }
        for (LicenseListener listener : listeners) {
            listener.onChange();
        }
    }

    /**
     * Content of the soft lock file: the host name and the encoded licence, one line each
     *
     * @param encodedLicense the encoded licence content
     */
    public static String getSoftLockContent(String encodedLicense) {
        String host;
        try {
            // A host that cannot be resolved falls back to localhost, so the first line is never
            // empty.
            host = java.net.InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            host = "localhost";
        }
        return host + "\n" + encodedLicense;
    }
}
