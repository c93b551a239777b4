package com.fr.general;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

/**
 * Null-safe equality and ordering of values of any kind.
 */
public class ComparatorUtils {

    private ComparatorUtils() {
    }

    /**
     * Null-safe equality; numbers are equal by value, arrays by their elements.
     */
    public static boolean equals(Object obj1, Object obj2) {
        if (obj1 == obj2) {
            return true;
        }
        if (obj1 == null || obj2 == null) {
            return false;
        }
        // Numbers are equal by value across types, so Integer 1 equals Double 1.0.
        if (obj1 instanceof Number && obj2 instanceof Number) {
            return compareNumber((Number) obj1, (Number) obj2) == 0;
        }
        if (obj1.getClass().isArray() && obj2.getClass().isArray()) {
            // Object arrays go element by element through this method, so numbers nested in them
            // also match by value.
            if (obj1 instanceof Object[] && obj2 instanceof Object[]) {
                Object[] a1 = (Object[]) obj1;
                Object[] a2 = (Object[]) obj2;
                if (a1.length != a2.length) {
                    return false;
                }
                for (int i = 0; i < a1.length; i++) {
                    if (!equals(a1[i], a2[i])) {
                        return false;
                    }
                }
                return true;
            }
            // Primitive arrays, or a primitive array against an object array, go to deepEquals.
            // There an int[] never equals a long[].
            return Arrays.deepEquals(new Object[]{obj1}, new Object[]{obj2});
        }
        return obj1.equals(obj2);
    }

    /**
     * Null-safe equality of texts, ignoring case.
     */
    public static boolean equalsIgnoreCase(String str1, String str2) {
        if (str1 == null) {
            return str2 == null;
        }
        return str1.equalsIgnoreCase(str2);
    }

    /**
     * Whether two table data column names name the same column: case is ignored.
     */
    public static boolean tableDataColumnNameEquals(String name1, String name2) {
        // Names are trimmed first, so " Name " matches "name". Two nulls match.
        return equalsIgnoreCase(name1 == null ? null : name1.trim(), name2 == null ? null : name2.trim());
    }

    /**
     * Orders two values: null first, numbers by value, dates by time, comparables by themselves,
     * the rest by their texts.
     */
    public static int compare(Object obj1, Object obj2) {
        if (obj1 == obj2) {
            return 0;
        }
        // Null orders before every value.
        if (obj1 == null) {
            return -1;
        }
        if (obj2 == null) {
            return 1;
        }
        if (obj1 instanceof Number && obj2 instanceof Number) {
            return compareNumber((Number) obj1, (Number) obj2);
        }
        if (obj1 instanceof Date && obj2 instanceof Date) {
            return ((Date) obj1).compareTo((Date) obj2);
        }
        if (obj1 instanceof Boolean && obj2 instanceof Boolean) {
            return ((Boolean) obj1).compareTo((Boolean) obj2);
        }
        // A number orders before a text whatever their values are.
        if (obj1 instanceof Number && obj2 instanceof String) {
            return -1;
        }
        if (obj1 instanceof String && obj2 instanceof Number) {
            return 1;
        }
        // compareTo is used only when obj2 is of obj1's class or a subclass of it. Otherwise the
        // texts decide.
        if (obj1 instanceof Comparable && obj1.getClass().isInstance(obj2)) {
            try {
                return ((Comparable) obj1).compareTo(obj2);
            } catch (ClassCastException e) {
                // falls through to the texts
            }
        }
        // As texts, "10" orders before "9".
        return obj1.toString().compareTo(obj2.toString());
    }

    private static int compareNumber(Number n1, Number n2) {
        // Whole-number types are compared as long, exact even beyond 2^53, where double loses
        // precision.
        if (isIntegral(n1) && isIntegral(n2)) {
            long l1 = n1.longValue();
            long l2 = n2.longValue();
            return l1 < l2 ? -1 : (l1 == l2 ? 0 : 1);
        }
        double d1 = n1.doubleValue();
        double d2 = n2.doubleValue();
        // NaN and infinities have no BigDecimal form. Double.compare puts NaN above positive
        // infinity.
        if (Double.isNaN(d1) || Double.isNaN(d2) || Double.isInfinite(d1) || Double.isInfinite(d2)) {
            return Double.compare(d1, d2);
        }
        // BigDecimal.compareTo ignores scale, so 1.0 and 1.00 compare equal.
        return toBigDecimal(n1).compareTo(toBigDecimal(n2));
    }

    private static boolean isIntegral(Number n) {
        // BigInteger and BigDecimal are not counted here, so they go the BigDecimal way.
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    private static BigDecimal toBigDecimal(Number n) {
        if (n instanceof BigDecimal) {
            return (BigDecimal) n;
        }
        if (n instanceof java.math.BigInteger) {
            return new BigDecimal((java.math.BigInteger) n);
        }
        if (isIntegral(n)) {
            return BigDecimal.valueOf(n.longValue());
        }
        // Going through the text makes 0.1 exactly 0.1, not its long binary expansion.
        return new BigDecimal(String.valueOf(n.doubleValue()));
    }
}
