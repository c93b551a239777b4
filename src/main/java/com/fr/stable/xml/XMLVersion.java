package com.fr.stable.xml;

/**
 * The version of a template/config XML file, a date-like number such as 20110221.
 */
public class XMLVersion implements Comparable {

    /** The version from which row heights and other sizes are stored in FU. */
    public static final XMLVersion REPORT_REFECT_FOR65_4 = new XMLVersion(20110221L);

    /** The version written by this program. */
    public static final XMLVersion CURRENT = new XMLVersion(20170720L);

    private final long value;

    public XMLVersion(long value) {
        this.value = value;
    }

    /**
     * Parses a version string; digits only are used, a string without digits gives the current version.
     *
     * @param str the version string
     * @return the version
     */
    public static XMLVersion fromString(String str) {
        if (str == null) {
            return CURRENT;
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Non-digits are skipped, so "2011-02-21" reads as 20110221.
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        // Up to 18 digits always fit a long, while 19 may overflow, so longer strings and strings
        // without digits give CURRENT.
        if (digits.length() == 0 || digits.length() > 18) {
            return CURRENT;
        }
        return new XMLVersion(Long.parseLong(digits.toString()));
    }

    public boolean isAfter(XMLVersion other) {
        // Also true when equal: a file of exactly 20110221 counts as after REPORT_REFECT_FOR65_4.
        return value >= other.value;
    }

    public boolean isAfterREPORT_REFECT_FOR65_4_XML_VERSION() {
        return isAfter(REPORT_REFECT_FOR65_4);
    }

    public int compareTo(Object o) {
        long other = ((XMLVersion) o).value;
        // Orders like the numbers themselves, matching equals.
        return value < other ? -1 : (value == other ? 0 : 1);
    }

    public boolean equals(Object o) {
        return o instanceof XMLVersion && ((XMLVersion) o).value == value;
    }

    public int hashCode() {
        return (int) (value ^ (value >>> 32));
    }

    public String toString() {
        return String.valueOf(value);
    }
}
