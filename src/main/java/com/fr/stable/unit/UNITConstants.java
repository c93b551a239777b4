package com.fr.stable.unit;

/**
 * Default lengths of the grid.
 */
public class UNITConstants {

    /** the default row height, 19 pixels at 96 dpi */
    public static final UNIT DEFAULT_ROW_HEIGHT = FU.valueOfPix(19, 96);
    /** the default column width, 72 pixels at 96 dpi */
    public static final UNIT DEFAULT_COL_WIDTH = FU.valueOfPix(72, 96);
    /** a length too small to see, cut off frozen block sizes */
    public static final UNIT DELTA = FU.getInstance(1L);

    /**
     * Constants only. DELTA is one FU, 1/3657600 inch, the smallest nonzero length a UNIT holds.
     */
    private UNITConstants() {
    }
}
