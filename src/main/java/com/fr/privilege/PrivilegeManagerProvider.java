package com.fr.privilege;

import com.fr.privilege.filter.PrivilegeFilter;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.stable.file.XMLFileManagerProvider;

/**
 * Privilege config (privilege.xml): user name and password of the root manager
 */
public interface PrivilegeManagerProvider extends XMLFileManagerProvider {

    /**
     * User name of the root manager
     */
    String getRootManagerName();

    /**
     * Whether the user and password are the root manager
     */
    boolean isRootUser(String username, String password);

    /**
     * Authentication check
     */
    AuthenticationProvider getAuthenticationProvider();

    /**
     * The value filter, null when none is set
     */
    PrivilegeFilter getPrivilegeFilter();
}
