package com.fr.general.script;

/**
 * Helpers of the formula functions.
 */
public class FunctionHelper {

    private FunctionHelper() {
    }

    /**
     * The number to return for a computed double: an Integer (or a Long) when it is whole, else
     * the Double. NaN and infinities stay Doubles.
     */
    public static Number asNumber(double d) {
        // rint returns d itself only for whole values, and NaN never equals itself, so NaN stays a
        // Double.
        if (d == Math.rint(d) && !Double.isInfinite(d)) {
            if (d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
                return Integer.valueOf((int) d);
            }
            // Whole values past the int range become Longs: 3e9 gives Long 3000000000.
            if (d >= Long.MIN_VALUE && d <= Long.MAX_VALUE) {
                return Long.valueOf((long) d);
            }
        }
        return Double.valueOf(d);
    }
}
