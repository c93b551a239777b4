package com.fr.privilege.providers;

import com.fr.privilege.Authentication;

/**
 * Accepts the root manager only: the user and password must match the privilege config
 */
public class RootAuthenticationProvider implements AuthenticationProvider {

    /**
     * A null authentication is refused just like a wrong user or password, with the same message.
     */
    public void authenticate(Authentication auth) throws Exception {
        if (auth == null || !auth.isRoot()) {
            throw new Exception("invalid user or password.");
        }
    }
}
