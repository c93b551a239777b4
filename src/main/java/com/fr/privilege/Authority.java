package com.fr.privilege;

import com.fr.stable.privilege.AuthorityBridge;

/**
 * A role told apart by its name
 */
public class Authority implements AuthorityBridge {

    private final String name;

    public Authority(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        // A null name equals nothing, not even itself.
        return o instanceof Authority && name != null && name.equals(((Authority) o).name);
    }

    public int hashCode() {
        // Agrees with equals: equal names give equal hashes.
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        // May return null.
        return name;
    }
}
