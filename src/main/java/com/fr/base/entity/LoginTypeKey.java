package com.fr.base.entity;

import com.fr.base.Key;

/**
 * Attribute keys of the login types
 */
public class LoginTypeKey {

    /**
     * Forum login type; the value is the string form of BBSLoginType
     */
    public static final Key<String> LOGIN_TYPE_BBS = new Key<String>("loginTypeBBS");

    /**
     * Only holds the key constant, so it is never instantiated.
     */
    private LoginTypeKey() {
    }
}
