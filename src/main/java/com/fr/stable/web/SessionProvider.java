package com.fr.stable.web;

/**
 * What a weblet creates for a new session.
 */
public interface SessionProvider {

    /**
     * @return the id of the session
     */
    String getSessionID();

    /**
     * @param sessionID the id given to the session
     */
    void setSessionID(String sessionID);

    /**
     * @return true while the session was used within its time out
     */
    boolean isAlive();

    /**
     * Frees what the session holds.
     */
    void release();
}
