package com.fr.privilege.authentication;

import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.privilege.AuthorityBridge;

/**
 * User and password authentication. The root manager is the only user: root when they match the config.
 */
public class UsernamePasswordAuthentication implements Authentication {

    private final String username;
    private final String password;

    public UsernamePasswordAuthentication(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public boolean isRoot() {
        // Checked against the current config on every call, so a replaced config applies to this
        // object too.
        return PrivilegeManager.getProviderInstance().isRootUser(username, password);
    }

    /**
     * There is no role system: the user has no role
     */
    public AuthorityBridge[] getAuthorities() {
        // Always empty.
        return new AuthorityBridge[0];
    }
}
