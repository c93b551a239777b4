package com.fr.base.entity;

/**
 * Login type of the forum account
 */
public enum BBSLoginType {

    /**
     * Forum user and password login
     */
    ACCOUNT("account"),

    /**
     * Third party account login
     */
    THIRD_PARTY("thirdParty");

    private final String type;

    BBSLoginType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Finds by the string form; the account type when not found
     */
    public static BBSLoginType get(String type) {
        for (BBSLoginType t : values()) {
            if (t.type.equals(type)) {
                return t;
            }
        }
        // Unknown and null strings fall back to ACCOUNT, so this never returns null.
        return ACCOUNT;
    }
}
