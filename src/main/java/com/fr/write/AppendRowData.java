package com.fr.write;

import com.fr.stable.ColumnRow;

/**
 * The result of appending rows (or columns) to a write report: the cell appended at, the first
 * new cell that holds an editor, how many rows were inserted and in which direction.
 */
public class AppendRowData {

    private ColumnRow appendCell;
    private ColumnRow feCell;
    private int insertRowCount;
    private int director;

    /**
     * All fields start null or 0 and are never checked, so callers set only what applies to their
     * append.
     */
    public AppendRowData() {
    }

    /**
     * The cell the rows were appended to.
     */
    public ColumnRow getAppendCell() {
        return appendCell;
    }

    public void setAppendCell(ColumnRow appendCell) {
        this.appendCell = appendCell;
    }

    /**
     * The first inserted cell that holds an editor, null when none does.
     */
    public ColumnRow getFeCell() {
        return feCell;
    }

    public void setFeCell(ColumnRow feCell) {
        this.feCell = feCell;
    }

    /**
     * Number of rows (or columns) inserted by the append; 0 until set.
     */
    public int getInsertRowCount() {
        return insertRowCount;
    }

    public void setInsertRowCount(int insertRowCount) {
        this.insertRowCount = insertRowCount;
    }

    public void setDirector(int director) {
        this.director = director;
    }
}
