package com.fr.stable;

import com.fr.general.data.MOD_COLUMN_ROW;

/**
 * A value holding cell references that it can shift itself when rows or columns move.
 */
public interface ColumnRowModifier {

    /**
     * Shifts the cell references by the modification.
     */
    void modColumnRow(MOD_COLUMN_ROW mod);
}
