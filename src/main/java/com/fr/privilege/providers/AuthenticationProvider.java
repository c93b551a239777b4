package com.fr.privilege.providers;

import com.fr.privilege.Authentication;

/**
 * Authentication check
 */
public interface AuthenticationProvider {

    /**
     * Authenticates
     *
     * @param auth the authentication
     * @throws Exception when refused
     */
    void authenticate(Authentication auth) throws Exception;
}
