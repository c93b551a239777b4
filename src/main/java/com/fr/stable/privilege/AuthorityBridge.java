package com.fr.stable.privilege;

/**
 * A role (authority)
 */
public interface AuthorityBridge {

    /**
     * The role name
     */
    String getName();
}
