package com.fr.web.core.reportcase;

import com.fr.base.DynamicNumberList;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.html.Tag;

import java.util.Iterator;

/**
 * Base of the report cases: wraps an element case (the packee) and gives its rows and pixel
 * sizes to the HTML writers. Row indexes of the case are the rows of the element case unless a
 * subclass shows only some of them (see getRowByIdx and getIdxByRow).
 */
public abstract class AbstractWebReportCase implements WebReportCase {
    /**
     * This attribute is set on the tag of the cell that gets the focus first.
     */
    public static final String FIRST_SELECTED_ATTR = "fsel";

    protected ElementCase packee;
    private boolean showWidgets = false;
    /**
     * The flag is never reset, so a case marks at most one tag in its lifetime.
     */
    private boolean firstSelectedSet = false;

    protected AbstractWebReportCase(ElementCase packee) {
        this.packee = packee;
    }

    public ElementCase getPackee() {
        return packee;
    }

    public boolean isShowWidgets() {
        return showWidgets;
    }

    public void setShowWidgets(boolean showWidgets) {
        this.showWidgets = showWidgets;
    }

    public int getColumnCount() {
        return packee.getColumnCount();
    }

    public int getRowCount() {
        return packee.getRowCount();
    }

    public Iterator getRow(int row) {
        // The index of this case is mapped to an element case row before the cells are read.
        return packee.getRow(getRowByIdx(row));
    }

    /**
     * The row of the element case shown at an index of this case.
     */
    public int getRowByIdx(int idx) {
        return idx;
    }

    /**
     * The index in this case of a row of the element case, -1 when it is not shown.
     */
    public int getIdxByRow(int row) {
        // This is the inverse of getRowByIdx, so a subclass overriding one must override the
        // other. For example, with 10 rows, 5 gives 5 and 10 gives -1.
        return row >= 0 && row < getRowCount() ? row : -1;
    }

    /**
     * The width in pixels of all the columns.
     */
    public int getColWidth() {
        // Hidden columns add 0. For example, widths 80, 0 and 120 give 200.
        int width = 0;
        for (int i = 0, count = getColumnCount(); i < count; i++) {
            width += getColumnPixWidth(i);
        }
        return width;
    }

    /**
     * The height in pixels of all the rows.
     */
    public int getRowHeight() {
        int height = 0;
        for (int i = 0, count = getRowCount(); i < count; i++) {
            height += getRowPixHeight(i);
        }
        return height;
    }

    public DynamicNumberList getColumnWidthDynamicPixList() {
        int count = getColumnCount();
        // Entry i holds the pixel width of column i, for count entries.
        DynamicNumberList list = new DynamicNumberList(count);
        for (int i = 0; i < count; i++) {
            list.set(i, getColumnPixWidth(i));
        }
        return list;
    }

    public DynamicNumberList getRowHeightDynamicPixList() {
        int count = getRowCount();
        DynamicNumberList list = new DynamicNumberList(count);
        for (int i = 0; i < count; i++) {
            list.set(i, getRowPixHeight(i));
        }
        return list;
    }

    /**
     * Only the first tag given is marked.
     */
    public void setFirstSelectedFlag(Tag tag) {
        // A null tag does not use up the flag.
        if (!firstSelectedSet && tag != null) {
            tag.attr(FIRST_SELECTED_ATTR, "true");
            firstSelectedSet = true;
        }
    }
}
