package com.fr.base.auth;

/**
 * Result of an authentication
 */
public interface AuthenticateResultProvider {

    /**
     * Whether the authentication passed
     */
    boolean success();
}
