package com.fr.stable.core;

/**
 * A random unique id; its text is the usual 36-character form.
 */
public class UUID {

    private final java.util.UUID uuid;

    /**
     * Private, so new ids come only from randomUUID.
     */
    private UUID(java.util.UUID uuid) {
        this.uuid = uuid;
    }

    public static UUID randomUUID() {
        return new UUID(java.util.UUID.randomUUID());
    }

    public boolean equals(Object obj) {
        // Equal only to another UUID of this class; a java.util.UUID with the same value is not
        // equal.
        return obj instanceof UUID && ((UUID) obj).uuid.equals(uuid);
    }

    public int hashCode() {
        return uuid.hashCode();
    }

    public String toString() {
        return uuid.toString();
    }
}
