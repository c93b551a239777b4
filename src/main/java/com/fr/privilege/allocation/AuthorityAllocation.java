package com.fr.privilege.allocation;

import com.fr.stable.privilege.AuthorityBridge;

/**
 * A role and what it is allowed
 */
public class AuthorityAllocation {

    private final AuthorityBridge authority;
    private final Allocation allocation;

    /**
     * Both are kept as given. Neither is checked for null.
     */
    public AuthorityAllocation(AuthorityBridge authority, Allocation allocation) {
        this.authority = authority;
        this.allocation = allocation;
    }

    public AuthorityBridge getAuthority() {
        return authority;
    }

    public Allocation getAllocation() {
        return allocation;
    }
}
