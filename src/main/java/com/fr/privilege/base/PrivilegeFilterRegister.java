package com.fr.privilege.base;

import com.fr.privilege.filter.PrivilegeFilter;

/**
 * The value filter in use
 */
public class PrivilegeFilterRegister {

    /**
     * Reads and writes are synchronized on the class, so a newly registered filter is seen by
     * every thread.
     */
    private static PrivilegeFilter privilegeFilter = null;

    private PrivilegeFilterRegister() {
    }

    /**
     * Registers the filter; null means no filtering
     */
    public static synchronized void registPrivilegeFilter(PrivilegeFilter filter) {
        privilegeFilter = filter;
    }

    /**
     * The registered filter, null when none
     */
    public static synchronized PrivilegeFilter getPrivilegeFilter() {
        return privilegeFilter;
    }
}
