package com.fr.privilege.finegrain;

import java.util.HashSet;
import java.util.Set;

/**
 * Visibility of an element case by role: the listed roles do not see it
 */
public class WorkSheetPrivilegeControl {

    private final Set<String> invisibleRoles = new HashSet<String>();

    /**
     * Whether it is hidden from the current roles
     */
    public boolean isInvisible(String[] roles) {
        return WidgetPrivilegeControl.containsAny(invisibleRoles, roles);
    }
}
