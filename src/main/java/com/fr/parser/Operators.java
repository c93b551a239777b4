package com.fr.parser;

import com.fr.stable.Primitive;

import java.math.BigDecimal;
import java.util.Date;

/**
 * The operators of the formulas: + - * / ^ &amp; and the comparisons.
 */
public class Operators {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private Operators() {
    }

    /**
     * Applies op to the two values. An error value as operand is the result.
     */
    public static Object binary(String op, Object a, Object b) {
        // Any Primitive except NULL counts as an error. When both operands are errors, the left
        // one is returned.
        if (isError(a)) {
            return a;
        }
        if (isError(b)) {
            return b;
        }
        if ("&".equals(op)) {
            return toText(a) + toText(b);
        }
        // Equality goes through compare, so the text "1" = 1 is true.
        if ("=".equals(op)) {
            return Boolean.valueOf(compare(a, b) == 0);
        }
        if ("<>".equals(op)) {
            return Boolean.valueOf(compare(a, b) != 0);
        }
        if ("<".equals(op)) {
            return Boolean.valueOf(compare(a, b) < 0);
        }
        if (">".equals(op)) {
            return Boolean.valueOf(compare(a, b) > 0);
        }
        if ("<=".equals(op)) {
            return Boolean.valueOf(compare(a, b) <= 0);
        }
        if (">=".equals(op)) {
            return Boolean.valueOf(compare(a, b) >= 0);
        }
        return arithmetic(op, a, b);
    }

    private static boolean isError(Object o) {
        return o instanceof Primitive && o != Primitive.NULL;
    }

    private static boolean isBlank(Object o) {
        return o == null || o == Primitive.NULL;
    }

    private static Object arithmetic(String op, Object a, Object b) {
        // Dates are handled before number conversion, because toNumber returns null for a Date.
        if (a instanceof Date || b instanceof Date) {
            return dateArithmetic(op, a, b);
        }
        Number x = toNumber(a);
        Number y = toNumber(b);
        if (x == null || y == null) {
            // Blank operands count as 0 here. Only '+' falls back to joining text: "a"+1 gives
            // "a1". Other operators give ERROR_VALUE.
            if ("+".equals(op)) {
                return toText(a) + toText(b);
            }
            return Primitive.ERROR_VALUE;
        }
        // Integer-typed operands are computed as long and narrowed back to Integer when the result
        // fits. '^' is not handled here and goes on to the double path.
        if (isIntegral(x) && isIntegral(y)) {
            long l = x.longValue();
            long r = y.longValue();
            if ("+".equals(op)) {
                return narrow(l + r);
            }
            if ("-".equals(op)) {
                return narrow(l - r);
            }
            if ("*".equals(op)) {
                return narrow(l * r);
            }
            if ("/".equals(op)) {
                if (r == 0) {
                    return Primitive.ERROR_VALUE;
                }
                // Exact division stays integral: 6/3 gives 2, while 7/2 gives 3.5.
                if (l % r == 0) {
                    return narrow(l / r);
                }
                return Double.valueOf((double) l / r);
            }
        }
        double l = x.doubleValue();
        double r = y.doubleValue();
        if ("+".equals(op)) {
            return Double.valueOf(l + r);
        }
        if ("-".equals(op)) {
            return Double.valueOf(l - r);
        }
        if ("*".equals(op)) {
            return Double.valueOf(l * r);
        }
        if ("/".equals(op)) {
            // Division by zero gives ERROR_VALUE rather than infinity.
            if (r == 0) {
                return Primitive.ERROR_VALUE;
            }
            return Double.valueOf(l / r);
        }
        if ("^".equals(op)) {
            double p = Math.pow(l, r);
            // An integral power that is exact stays integral: 2^10 gives Integer 1024, while 2^-1
            // gives 0.5.
            if (isIntegral(x) && isIntegral(y) && p == Math.rint(p) && Math.abs(p) < Long.MAX_VALUE) {
                return narrow((long) p);
            }
            return Double.valueOf(p);
        }
        return Primitive.ERROR_VALUE;
    }

    /**
     * date + days, date - days and date - date (in days).
     */
    private static Object dateArithmetic(String op, Object a, Object b) {
        if (a instanceof Date && b instanceof Date && "-".equals(op)) {
            // The result is the difference in days: 36 hours apart gives 1.5. A whole number of
            // days gives an integer.
            double days = (double) (((Date) a).getTime() - ((Date) b).getTime()) / DAY_MILLIS;
            return days == Math.rint(days) ? narrow((long) days) : (Object) Double.valueOf(days);
        }
        Date date = (Date) (a instanceof Date ? a : b);
        Number n = toNumber(a instanceof Date ? b : a);
        // Only date+n, n+date and date-n are allowed. n-date and other operators give ERROR_VALUE.
        if (n == null || !("+".equals(op) || ("-".equals(op) && a instanceof Date))) {
            return Primitive.ERROR_VALUE;
        }
        // Fractional days are allowed: 0.5 adds 43,200,000 ms.
        long delta = Math.round(n.doubleValue() * DAY_MILLIS);
        return new Date(date.getTime() + ("-".equals(op) ? -delta : delta));
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    private static Number narrow(long l) {
        if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
            return Integer.valueOf((int) l);
        }
        return Long.valueOf(l);
    }

    /**
     * The number an operand stands for, or null when it is no number.
     */
    public static Number toNumber(Object o) {
        if (isBlank(o)) {
            // Blank values and whitespace-only text both count as 0.
            return Integer.valueOf(0);
        }
        if (o instanceof Number) {
            return (Number) o;
        }
        if (o instanceof Boolean) {
            return Integer.valueOf(((Boolean) o).booleanValue() ? 1 : 0);
        }
        if (o instanceof String) {
            String s = ((String) o).trim();
            if (s.length() == 0) {
                return Integer.valueOf(0);
            }
            try {
                BigDecimal d = new BigDecimal(s);
                // "1E3" has scale -3 and gives 1000 as an integer. "3.0" has scale 1 and gives
                // Double 3.0. Magnitudes at or above Long.MAX_VALUE give a double.
                if (d.scale() <= 0 && d.abs().compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) < 0) {
                    return narrow(d.longValue());
                }
                return Double.valueOf(d.doubleValue());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The text of a value in a string join: blank is "", whole doubles lose their ".0".
     */
    public static String toText(Object o) {
        if (isBlank(o)) {
            return "";
        }
        if (o instanceof Double || o instanceof Float) {
            double d = ((Number) o).doubleValue();
            // 3.0 prints as "3". Values of 1e15 and above, and infinities, keep Double.toString.
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
        }
        return o.toString();
    }

    /**
     * Compares two values: numerically when both are numbers (or one is text of a number), by
     * time for dates, as text otherwise.
     */
    public static int compare(Object a, Object b) {
        if (isBlank(a) && isBlank(b)) {
            return 0;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        // Comparison is numeric only when one side is a Number or Boolean and both sides convert.
        // 9 < "10" is true, but the texts "9" and "10" compare as text, so "10" < "9".
        boolean na = a instanceof Number || a instanceof Boolean;
        boolean nb = b instanceof Number || b instanceof Boolean;
        if (na || nb) {
            Number x = toNumber(a);
            Number y = toNumber(b);
            if (x != null && y != null) {
                // Two BigDecimal operands are compared exactly. All other pairs are compared as
                // doubles.
                if (x instanceof BigDecimal && y instanceof BigDecimal) {
                    return ((BigDecimal) x).compareTo((BigDecimal) y);
                }
                return Double.compare(x.doubleValue(), y.doubleValue());
            }
        }
        return toText(a).compareTo(toText(b));
    }
}
