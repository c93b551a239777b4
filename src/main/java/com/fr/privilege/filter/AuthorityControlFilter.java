package com.fr.privilege.filter;

import com.fr.privilege.allocation.AuthorityAllocation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Filter allocating rights by role: role name to allocation
 */
public class AuthorityControlFilter implements PrivilegeFilter {

    /**
     * Keeps insertion order, so iterating follows the order the roles were added in.
     */
    private final Map<String, AuthorityAllocation> allocations = new LinkedHashMap<String, AuthorityAllocation>();

    Map<String, AuthorityAllocation> getAllocations() {
        return allocations;
    }
}
