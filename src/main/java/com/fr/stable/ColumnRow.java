package com.fr.stable;

/**
 * The place of a cell: a column and a row, both counted from 0. Its text is the spreadsheet
 * name of the cell, like A1 (column A, first row).
 */
public class ColumnRow implements java.io.Serializable {

    /**
     * What valueOf gives for a text that names no cell.
     */
    public static final ColumnRow ERROR = new ColumnRow(-1, -1);

    public final int column;
    public final int row;

    private ColumnRow(int column, int row) {
        this.column = column;
        this.row = row;
    }

    public static ColumnRow valueOf(int column, int row) {
        return new ColumnRow(column, row);
    }

    /**
     * Reads a cell name like A1, b12 or $A$1; gives ERROR when the text names no cell.
     */
    public static ColumnRow valueOf(String text) {
        if (text == null) {
            return ERROR;
        }
        // Upper case, so b12 reads as B12.
        String str = text.trim().toUpperCase();
        int len = str.length();
        int i = 0;
        // The '$' marks of an absolute reference are accepted and ignored.
        if (i < len && str.charAt(i) == '$') {
            i++;
        }
        int column = 0;
        int letters = 0;
        while (i < len && str.charAt(i) >= 'A' && str.charAt(i) <= 'Z') {
            // Letters count from 1 (A is 1, Z is 26, AA is 27), so "AB" gives 28 and column index
            // 27.
            column = column * 26 + (str.charAt(i) - 'A' + 1);
            if (column < 0) {
                return ERROR;
            }
            letters++;
            i++;
        }
        if (i < len && str.charAt(i) == '$') {
            i++;
        }
        int digitsStart = i;
        int row = 0;
        while (i < len && str.charAt(i) >= '0' && str.charAt(i) <= '9') {
            row = row * 10 + (str.charAt(i) - '0');
            if (row < 0) {
                return ERROR;
            }
            i++;
        }
        // Needs letters, then digits, nothing after them, and a row of at least 1: "A0", "A", "1"
        // and "A1B" give ERROR.
        if (letters == 0 || i == digitsStart || i != len || row < 1) {
            return ERROR;
        }
        // Kept counted from 0: "A1" gives column 0, row 0.
        return new ColumnRow(column - 1, row - 1);
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    /**
     * Whether the place names a real cell.
     */
    public static boolean validate(ColumnRow columnRow) {
        return columnRow != null && columnRow.column >= 0 && columnRow.row >= 0;
    }

    /**
     * Packs a column and a row into one long: the column in the high half, the row in the low one.
     */
    public static long toLongValue(int column, int row) {
        // The row is masked so that a negative row cannot fill the high half with ones: (1, 2)
        // gives 0x0000000100000002.
        return ((long) column << 32) | (row & 0xFFFFFFFFL);
    }

    /**
     * This place packed into one long (see toLongValue(int, int)).
     */
    public long toLongValue() {
        return toLongValue(column, row);
    }

    /**
     * The column of a place packed by toLongValue.
     */
    public static int getColumn(long value) {
        // The shift keeps the sign, so a column of -1 comes back as -1.
        return (int) (value >> 32);
    }

    /**
     * The row of a place packed by toLongValue.
     */
    public static int getRow(long value) {
        // The cast keeps the low 32 bits, the row with its sign.
        return (int) value;
    }

    /**
     * The letters of a column counted from 0: 0 is A, 26 is AA.
     */
    private static String columnName(int column) {
        StringBuilder sb = new StringBuilder();
        // The same counting from 1 as valueOf: column 27 gives n 28, rem 1 (B), then n 1, rem 0
        // (A), so "AB".
        int n = column + 1;
        while (n > 0) {
            int rem = (n - 1) % 26;
            sb.insert(0, (char) ('A' + rem));
            n = (n - 1) / 26;
        }
        return sb.toString();
    }

    /**
     * The name under which the state of the cell (unchanged, inserted, modified, deleted) is
     * given to a submit job: the cell name followed by "_STATE", like A1_STATE.
     */
    public String stateDescription() {
        return toString() + "_STATE";
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ColumnRow)) {
            return false;
        }
        ColumnRow other = (ColumnRow) obj;
        return other.column == column && other.row == row;
    }

    public int hashCode() {
        // Built from the same two fields as equals, so equal places hash alike.
        return column * 31 + row;
    }

    public String toString() {
        // ERROR and other negative places print as "", so their stateDescription is "_STATE".
        if (!validate(this)) {
            return "";
        }
        return columnName(column) + (row + 1);
    }
}
