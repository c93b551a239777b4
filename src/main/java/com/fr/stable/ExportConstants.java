package com.fr.stable;

/**
 * Limits of the export formats.
 */
public class ExportConstants {

    /**
     * The most rows of one sheet in an Excel 2007 (xlsx) file.
     */
    public static final int MAX_ROWS_2007 = 1048576;

    /**
     * The most columns of one sheet in an Excel 2007 (xlsx) file.
     */
    public static final int MAX_COLS_2007 = 16384;

    /**
     * Holds only constants; 1048576 is 2^20 rows and 16384 is 2^14 columns.
     */
    private ExportConstants() {
    }
}
