package com.fr.privilege.authentication;

import com.fr.privilege.Authentication;
import com.fr.stable.privilege.AuthorityBridge;

/**
 * Anonymous authentication (not signed in), no role
 */
public class FreeAuthentication implements Authentication {

    public boolean isRoot() {
        return false;
    }

    public AuthorityBridge[] getAuthorities() {
        // A new empty array on every call.
        return new AuthorityBridge[0];
    }
}
