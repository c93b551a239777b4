package com.fr.regist;

/**
 * Listener of licence changes
 */
public interface LicenseListener {

    /**
     * After the licence changed
     */
    void onChange();
}
