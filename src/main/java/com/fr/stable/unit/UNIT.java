package com.fr.stable.unit;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A length. Every unit keeps its length in FU, the fine base unit ({@link #FU_PER_INCH} per inch),
 * and converts to pixels for a resolution in dots per inch.
 */
public abstract class UNIT implements Comparable, Serializable, Cloneable {

    /** FU in one inch */
    public static final long FU_PER_INCH = 3657600L;
    /** FU in one millimetre */
    public static final long FU_PER_MM = 144000L;
    /** FU in one point (1/72 inch) */
    public static final long FU_PER_PT = 50800L;

    /** the zero length */
    public static final FU ZERO = FU.getInstance(0L);

    /** the length in FU */
    protected final long fu;

    protected UNIT(long fu) {
        this.fu = fu;
    }

    /**
     * @return the length in FU
     */
    public long toFU() {
        return fu;
    }

    /**
     * @param resolution dots per inch
     * @return the length in pixels, rounded
     */
    public int toPixI(int resolution) {
        return FU.toPixI(fu, resolution);
    }

    public float toPixF(int resolution) {
        return (float) toPixD(resolution);
    }

    public double toPixD(int resolution) {
        // Computed in double, so fu * resolution cannot overflow; e.g. 3657600 FU at 96 dpi gives
        // 96.0.
        return (double) fu * resolution / FU_PER_INCH;
    }

    /**
     * @return the length in inches, rounded to 3 decimals
     */
    public double toINCHValue4Scale3() {
        return scale((double) fu / FU_PER_INCH, 3);
    }


    /**
     * @return the length in points, rounded to 2 decimals
     */
    public float toPTValue4Scale2() {
        return (float) scale((double) fu / FU_PER_PT, 2);
    }

    private static double scale(double value, int digits) {
        // new BigDecimal(double) takes the exact binary value, so a value stored just below a half
        // rounds down.
        return new BigDecimal(value).setScale(digits, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Long arithmetic: a sum or difference beyond the long range wraps without an error.
     */
    public FU add(UNIT other) {
        return FU.getInstance(fu + other.toFU());
    }

    public FU subtract(UNIT other) {
        return FU.getInstance(fu - other.toFU());
    }


    public boolean equal_zero() {
        return fu == 0;
    }

    public boolean more_than_zero() {
        return fu > 0;
    }


    public boolean less_than_zero() {
        return fu < 0;
    }

    public int compareTo(Object o) {
        // Throws ClassCastException for anything but a UNIT.
        long other = ((UNIT) o).toFU();
        return fu < other ? -1 : (fu == other ? 0 : 1);
    }

    /**
     * Lengths are equal when they hold the same FU, whatever the unit they were made in.
     */
    public boolean equals(Object o) {
        // So new INCH(1) equals new PT(72): both hold 3657600 FU.
        return o instanceof UNIT && ((UNIT) o).toFU() == fu;
    }

    public int hashCode() {
        // Same mix as Long.hashCode, so equal FU give equal hashes, matching equals.
        return (int) (fu ^ (fu >>> 32));
    }

    public Object clone() throws CloneNotSupportedException {
        // fu is a final long, so the shallow copy is complete.
        return super.clone();
    }
}
