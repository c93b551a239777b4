package com.fr.xml;

import com.fr.stable.ColumnRow;

/**
 * The frozen cell of write pages found by the current thread in an old template (in its web
 * attribute); the book being read takes it into the settings of its sheets.
 */
public class SynchronizedFrozenColumnRow {

    /**
     * Per thread, so templates read at the same time on other threads never see this frozen cell.
     */
    private static final ThreadLocal<ColumnRow> LOCAL = new ThreadLocal<ColumnRow>();

    private SynchronizedFrozenColumnRow() {
    }

    public static void putSynchronizedFrozenColumnRow(ColumnRow columnRow) {
        LOCAL.set(columnRow);
    }

    /**
     * The frozen cell put by the current thread, which is forgotten; null when none was put.
     */
    public static ColumnRow takeSynchronizedFrozenColumnRow() {
        ColumnRow columnRow = LOCAL.get();
        // Removed on taking, so a second take gives null and a pooled thread does not carry the
        // cell into its next template.
        LOCAL.remove();
        return columnRow;
    }
}
