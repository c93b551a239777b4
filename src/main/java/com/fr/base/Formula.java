package com.fr.base;

/**
 * A formula, such as =SUM(A1:A3).
 */
public class Formula extends BaseFormula {

    /**
     * Both constructors only delegate to BaseFormula; this class adds no state.
     */
    public Formula() {
        super();
    }

    public Formula(String content) {
        super(content);
    }
}
