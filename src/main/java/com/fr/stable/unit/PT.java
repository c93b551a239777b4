package com.fr.stable.unit;

/**
 * A length given in points (1/72 inch).
 */
public class PT extends UNIT {

    /**
     * E.g. 12 pt becomes Math.round(12 * 50800) = 609600 FU, one sixth of an inch.
     */
    public PT(double value) {
        super(Math.round(value * FU_PER_PT));
    }

    /**
     * @return the length in points (1/72 inch)
     */
    public float getValue() {
        return (float) ((double) fu / FU_PER_PT);
    }

    public String toString() {
        return getValue() + "pt";
    }
}
