package com.fr.stable.script;

import java.util.List;

/**
 * A leaf of a parsed formula: a literal, a name or a cell reference.
 */
public abstract class Atom implements Node {

    /**
     * The cell range this atom stands for, or null when it is no cell reference.
     */
    public ColumnRowRange toColumnRowRange() {
        // Null marks a leaf that is no cell reference; ColumnRowRange overrides this.
        return null;
    }

    /**
     * Leaves hold no nested nodes, so by default nothing is collected.
     */
    public void trav4HuntSIL(List list) {
    }

    public void trav4HuntCRR(List list) {
    }

    public String exString(CalculatorProvider calculator) {
        return toString();
    }
}
