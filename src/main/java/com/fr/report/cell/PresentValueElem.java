package com.fr.report.cell;

/**
 * A result cell keeping the value its present gives.
 */
public interface PresentValueElem {

    /**
     * The value after the present was applied, kept apart from the cell value.
     */
    Object getPresentValue();

    void setPresentValue(Object presentValue);
}
