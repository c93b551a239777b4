package com.fr.stable.unit;

/**
 * A length given in millimetres.
 */
public class MM extends UNIT {

    /**
     * Widens to double so the product with FU_PER_MM is not rounded in float; e.g. 0.1 mm gives
     * 14400 FU.
     */
    public MM(float value) {
        this((double) value);
    }

    public MM(double value) {
        super(Math.round(value * FU_PER_MM));
    }

    /**
     * @return the length in millimetres
     */
    public float getValue() {
        return (float) ((double) fu / FU_PER_MM);
    }

    public String toString() {
        return getValue() + "mm";
    }
}
