package com.fr.privilege;

import com.fr.stable.privilege.AuthorityBridge;

/**
 * The authentication of a visitor
 */
public interface Authentication {

    /**
     * Whether this is the root manager
     */
    boolean isRoot();

    /**
     * The roles held
     */
    AuthorityBridge[] getAuthorities();
}
