package com.fr.report.enhancement.engine.write.wrapper.util;

/**
 * A direction to walk through the cells of a sheet, with the column and row step of one move.
 */
public enum WriteDirection {
    /**
     * Both directions keep the row step at zero, so a walk in either one stays on the same row.
     */
    LEFT(-1, 0),
    RIGHT(1, 0);

    private final int columnStep;
    private final int rowStep;

    WriteDirection(int columnStep, int rowStep) {
        this.columnStep = columnStep;
        this.rowStep = rowStep;
    }

    public int getColumnStep() {
        return columnStep;
    }

    public int getRowStep() {
        return rowStep;
    }
}
