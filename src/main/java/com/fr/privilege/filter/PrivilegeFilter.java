package com.fr.privilege.filter;

/**
 * Filter of values by role
 */
public interface PrivilegeFilter {
}
