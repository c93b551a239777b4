package com.fr.general.data;

import com.fr.stable.ColumnRow;

/**
 * An insertion or removal of rows or columns: the cell references after the place shift by
 * the count (negative for a removal).
 */
public class MOD_COLUMN_ROW {
    private boolean column;
    private int index;
    private int count;

    /**
     * @param column true for columns, false for rows
     * @param index  the first row or column inserted or removed
     * @param count  how many are inserted, negative for removed
     */
    public MOD_COLUMN_ROW(boolean column, int index, int count) {
        this.column = column;
        this.index = index;
        this.count = count;
    }

    /**
     * The place of the cell after the change; a removed cell keeps the place of the first row or
     * column after the removed ones.
     */
    public ColumnRow mod_columnrow(ColumnRow cr) {
        if (cr == null) {
            return null;
        }
        int c = cr.getColumn();
        int r = cr.getRow();
        // Only one axis moves; the other coordinate is kept.
        if (column) {
            c = shift(c);
        } else {
            r = shift(r);
        }
        return ColumnRow.valueOf(c, r);
    }

    private int shift(int i) {
        // Places before index never move.
        if (i < index) {
            return i;
        }
        // A removal of -count places from index covers index to index - count - 1, and all of them
        // land on index. With index 2 and count -3, places 2, 3 and 4 become 2, and 5 also becomes
        // 2.
        if (count < 0 && i < index - count) {
            return index;
        }
        // An insertion moves the place at index too: with index 2 and count 3, place 2 becomes 5
        // and place 4 becomes 7.
        return i + count;
    }
}
