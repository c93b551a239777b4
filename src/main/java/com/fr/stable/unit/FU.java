package com.fr.stable.unit;

/**
 * A length given in FU, the base unit.
 */
public class FU extends UNIT {

    private FU(long fu) {
        super(fu);
    }

    public static FU getInstance(long fu) {
        return new FU(fu);
    }

    /**
     * @param pix        pixels
     * @param resolution dots per inch
     * @return the length of the pixels
     */
    public static FU valueOfPix(int pix, int resolution) {
        // e.g. 96 px at 96 dpi is one inch, FU_PER_INCH fu; rounded to whole fu.
        return new FU(Math.round((double) pix * FU_PER_INCH / resolution));
    }

    /**
     * @param fu         a length in FU
     * @param resolution dots per inch
     * @return the length in pixels, rounded
     */
    public static int toPixI(long fu, int resolution) {
        // Same ratio reversed; e.g. FU_PER_INCH fu at 72 dpi gives 72 px.
        return (int) Math.round((double) fu * resolution / FU_PER_INCH);
    }

    /**
     * @return the length in FU
     */
    public long getLen() {
        return fu;
    }

    public String toString() {
        return fu + "fu";
    }
}
