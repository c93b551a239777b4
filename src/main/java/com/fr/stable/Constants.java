package com.fr.stable;

/**
 * Shared marker values.
 */
public class Constants {

    /**
     * Marks an original cell value that was never set; compared with ==.
     */
    public static final Object INIT_NULL = new Marker("INIT_NULL");

    /**
     * Marks an original cell value that is set, but only known later; compared with ==.
     */
    public static final Object INIT_NOT_NULL = new Marker("INIT_NOT_NULL");

    private Constants() {
    }

    private static final class Marker implements java.io.Serializable {
        private final String name;

        Marker(String name) {
            this.name = name;
        }

        /**
         * Keeps each marker single when read back from a stream.
         */
        private Object readResolve() {
            return "INIT_NULL".equals(name) ? INIT_NULL : INIT_NOT_NULL;
        }

        public String toString() {
            return name;
        }
    }
}
