package com.fr.general.privilege;

/**
 * Constants of the privilege control.
 */
public class PrivilegeConstants {

    /**
     * Private, so the class only holds constants.
     */
    private PrivilegeConstants() {
    }

    /**
     * The variables of roles that formulas and sessions resolve; compared by identity.
     */
    public enum ROLE {
        /**
         * The authentication (and so the roles) of the current user.
         */
        CUR_ROLE
    }
}
