package com.fr.privilege.authentication;

import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.stable.privilege.AuthorityBridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Authentication from a role string (comma separated role names)
 */
public class RoleAuthentication implements Authentication {

    private final AuthorityBridge[] authorities;

    public RoleAuthentication(String roleString) {
        List<AuthorityBridge> list = new ArrayList<AuthorityBridge>();
        if (roleString != null) {
            // Names are trimmed and empty ones dropped. For example, " a, ,b" gives roles "a" and
            // "b". A null string gives no roles.
            String[] names = roleString.split(",");
            for (int i = 0; i < names.length; i++) {
                String name = names[i].trim();
                if (name.length() > 0) {
                    list.add(new Authority(name));
                }
            }
        }
        this.authorities = list.toArray(new AuthorityBridge[list.size()]);
    }

    public boolean isRoot() {
        return false;
    }

    public AuthorityBridge[] getAuthorities() {
        // A copy, so callers cannot change the roles held here.
        return authorities.clone();
    }
}
