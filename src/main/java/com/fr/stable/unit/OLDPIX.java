package com.fr.stable.unit;

/**
 * A length given in the pixels of old files: pixels at 72 dots per inch (one point each).
 */
public class OLDPIX extends UNIT {

    /** the resolution of old pixels */
    public static final int OLD_RESOLUTION = 72;

    /**
     * This constructor and getValue both use OLD_RESOLUTION, 72 dots per inch, so one pixel stands
     * for one point.
     */
    public OLDPIX(int pix) {
        super(FU.valueOfPix(pix, OLD_RESOLUTION).toFU());
    }

    public int getValue() {
        return toPixI(OLD_RESOLUTION);
    }

    public String toString() {
        return getValue() + "oldpix";
    }
}
