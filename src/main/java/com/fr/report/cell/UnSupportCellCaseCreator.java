package com.fr.report.cell;

/**
 * The creator of cases that take no new cell (calculated write sheets): it creates nothing, so
 * values set at empty places are dropped.
 */
public class UnSupportCellCaseCreator implements CellElementCaseCreator {

    /**
     * It holds no state, so one shared instance serves every case; the constructor is private.
     */
    private static final UnSupportCellCaseCreator INSTANCE = new UnSupportCellCaseCreator();

    private UnSupportCellCaseCreator() {
    }

    public static UnSupportCellCaseCreator getInstance() {
        return INSTANCE;
    }

    public CellElement createCellElement(int column, int row) {
        return null;
    }
}
