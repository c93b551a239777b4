package com.fr.base.present;

import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;

/**
 * Turns the value of a cell into the value shown for it.
 */
public interface Present extends XMLable {

    /**
     * The shown value of a cell value.
     */
    Object present(Object value, Calculator c);

    /**
     * The shown value of a cell value, the cell being at referredCellCR.
     */
    Object present(Object value, Calculator c, ColumnRow referredCellCR);

    /**
     * What the present shows before any value is known.
     */
    Object getPresentPrototype();

    /**
     * Names this present depends on.
     */
    String[] dependence(CalculatorProvider ca);

    /**
     * Records the cell references of the present for the cell at cellKey.
     */
    void analyzeCorrelative(CalculatorProvider expProvider, ExTool et, ColumnRow cellKey);

    /**
     * Declared here so a Present can be cloned through the interface, since Object.clone is
     * protected.
     */
    Object clone() throws CloneNotSupportedException;
}
