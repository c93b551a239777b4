package com.fr.web.core.reportcase;

import com.fr.report.elementcase.ElementCase;
import com.fr.stable.html.Tag;

import java.util.Iterator;

/**
 * An element case as the HTML writers page through it: its rows (by index in the case), the
 * pixel sizes of its rows and columns, and the cells that start in each row.
 */
public interface WebReportCase {

    /**
     * The element case shown.
     */
    ElementCase getPackee();

    /**
     * Columns are indexed from 0 to count - 1.
     */
    int getColumnCount();

    /**
     * Rows are indexed in the case from 0 to count - 1, and getRow and getRowPixHeight take these
     * indexes.
     */
    int getRowCount();

    /**
     * The width in pixels of a column, 0 for a hidden column.
     */
    int getColumnPixWidth(int column);

    /**
     * The height in pixels of a row (by index in the case), 0 for a hidden row.
     */
    int getRowPixHeight(int row);

    /**
     * The cells that start in a row (by index in the case), from left to right.
     */
    Iterator getRow(int row);

    /**
     * Marks the tag of the cell that gets the focus first.
     */
    void setFirstSelectedFlag(Tag tag);

    /**
     * Whether the widgets of the cells are shown at once (else when a cell is edited).
     */
    boolean isShowWidgets();
}
