package com.fr.privilege.filter;

import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.base.PrivilegeFilterRegister;

import java.util.Iterator;
import java.util.Map;

/**
 * Gives the role allocations
 */
public class AuthorityRoleDAOManager {

    private AuthorityRoleDAOManager() {
    }

    /**
     * The registered filter that allocates rights by role
     *
     * @param create whether to make a new one when there is none (it is not registered)
     * @return the filter, null when there is none and none is made
     */
    public static AuthorityControlFilter getAuthControlFilter(boolean create) {
        PrivilegeFilter filter = PrivilegeFilterRegister.getPrivilegeFilter();
        if (filter instanceof AuthorityControlFilter) {
            return (AuthorityControlFilter) filter;
        }
        // A new filter is not registered, so later calls do not see it or its changes.
        return create ? new AuthorityControlFilter() : null;
    }

    /**
     * The allocations of all roles
     */
    public static Iterator<Map.Entry<String, AuthorityAllocation>> authorityAllocationIterator(AuthorityControlFilter filter) {
        // Live entries: removing through the iterator removes the role.
        return filter.getAllocations().entrySet().iterator();
    }

    /**
     * The allocation of a role, null when none
     */
    public static AuthorityAllocation getAuthorityAllocation(AuthorityControlFilter filter, String roleName) {
        // The role name must match exactly.
        return filter.getAllocations().get(roleName);
    }
}
