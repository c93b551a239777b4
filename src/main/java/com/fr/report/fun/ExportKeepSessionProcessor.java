package com.fr.report.fun;

/**
 * Plugin hook: keeps a session alive while it is exported.
 */
public interface ExportKeepSessionProcessor {

    /**
     * Keyed by session ID; stopAwakenSession ends it for the same ID.
     */
    void keepAwakenSession(String sessionID);

    void stopAwakenSession(String sessionID);
}
