package com.fr.stable;

/**
 * Small helpers on strings, all of them safe for null.
 */
public class StringUtils {

    /**
     * The empty text.
     */
    public static final String EMPTY = "";

    private StringUtils() {
    }

    /**
     * Whether the text is null or has no character.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Whether the text is null, empty or only white space.
     */
    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        for (int i = 0, len = str.length(); i < len; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * Whether str holds the part sub.
     */
    public static boolean contains(String str, String sub) {
        // Null on either side gives false. An empty sub is found in any non-null str.
        return str != null && sub != null && str.indexOf(sub) >= 0;
    }

    /**
     * Cuts the prefix start from the beginning of str, if str starts with it.
     */
    public static String cutStringStartWith(String str, String start) {
        if (str == null || start == null || !str.startsWith(start)) {
            return str;
        }
        // A null prefix, or a str that does not start with it, gives str unchanged.
        return str.substring(start.length());
    }

    /**
     * Makes sure str starts with start.
     */
    public static String perfectStart(String str, String start) {
        if (str == null) {
            // A null str gives start itself, which may also be null.
            return start;
        }
        return str.startsWith(start) ? str : start + str;
    }
}
