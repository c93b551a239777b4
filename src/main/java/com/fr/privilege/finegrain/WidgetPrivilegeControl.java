package com.fr.privilege.finegrain;

import java.util.HashSet;
import java.util.Set;

/**
 * Widget visibility and enabling by role: the listed roles see it hidden (disabled)
 */
public class WidgetPrivilegeControl {

    private final Set<String> invisibleRoles = new HashSet<String>();
    private final Set<String> disabledRoles = new HashSet<String>();

    /**
     * Whether the widget is hidden
     *
     * @param visible whether the widget itself is visible
     * @param roles   the current roles
     */
    public boolean isInvisible(boolean visible, String[] roles) {
        // Hidden when the widget is itself hidden or any current role is listed. For example, a
        // visible widget with roles {"a","b"} and invisibleRoles {"b"} is hidden.
        return !visible || containsAny(invisibleRoles, roles);
    }

    /**
     * Whether the widget is disabled
     *
     * @param enabled whether the widget itself is enabled
     * @param roles   the current roles
     */
    public boolean isDisable(boolean enabled, String[] roles) {
        // Disabled when the widget is itself disabled or any current role is listed.
        return !enabled || containsAny(disabledRoles, roles);
    }

    /**
     * Whether any of the roles is in the set; false for no roles
     */
    static boolean containsAny(Set<String> set, String[] roles) {
        // A null or empty role array gives false.
        if (roles == null) {
            return false;
        }
        for (int i = 0; i < roles.length; i++) {
            // Role names must match exactly.
            if (set.contains(roles[i])) {
                return true;
            }
        }
        return false;
    }
}
