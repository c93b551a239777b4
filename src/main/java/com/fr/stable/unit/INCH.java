package com.fr.stable.unit;

/**
 * A length given in inches.
 */
public class INCH extends UNIT {

    /**
     * Widens to double so the product with FU_PER_INCH is not rounded in float; e.g. 1.5 in gives
     * 5486400 FU.
     */
    public INCH(float value) {
        this((double) value);
    }

    public INCH(double value) {
        super(Math.round(value * FU_PER_INCH));
    }

    /**
     * @return the length in inches
     */
    public float getValue() {
        return (float) ((double) fu / FU_PER_INCH);
    }

    public String toString() {
        return getValue() + "in";
    }
}
