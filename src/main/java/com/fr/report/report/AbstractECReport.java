package com.fr.report.report;

import com.fr.report.cellcase.CellCase;
import com.fr.report.elementcase.AbstractElementCase;

/**
 * Base of the element case sheets: the sheet is its own element case block, named after the
 * sheet.
 */
public abstract class AbstractECReport extends AbstractElementCase implements ECReport {

    /**
     * Null until setBlockName is called; the empty constructor does not set it.
     */
    private String blockName;
    /**
     * The element case block of the sheet: the sheet itself.
     */
    protected AbstractECReport block = this;

    protected AbstractECReport() {
    }

    /**
     * The element case block of the sheet (the sheet itself).
     */
    public AbstractECReport getBlock() {
        return block;
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    /**
     * The cells of the sheet.
     */
    public CellCase getCellCase() {
        return cellcase;
    }

    /**
     * Replaces the cells of the sheet (an engine puts its expanded cells in).
     */
    public void setCellCase(CellCase cellCase) {
        this.cellcase = cellCase;
    }

    public boolean isElementCaseReport() {
        return true;
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractECReport cloned = (AbstractECReport) super.clone();
        // super.clone copies the field, so without this the copy's block would still be the
        // original sheet. Every copy must be its own block.
        cloned.block = cloned;
        return cloned;
    }
}
