package com.fr.privilege.finegrain;

import java.util.HashSet;
import java.util.Set;

/**
 * Visibility of a row or column by role: the listed roles do not see it
 */
public class ColumnRowPrivilegeControl {

    private final Set<String> invisibleRoles = new HashSet<String>();

    /**
     * Whether it is hidden from the current roles
     */
    public boolean isInvisible(String[] roles) {
        return WidgetPrivilegeControl.containsAny(invisibleRoles, roles);
    }
}
