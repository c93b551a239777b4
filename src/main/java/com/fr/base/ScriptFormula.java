package com.fr.base;

/**
 * A formula kept as script text: it is written and read under its own XML name, and
 * calculated like any formula.
 */
public class ScriptFormula extends BaseFormula {

    /**
     * No state of its own: only the class tells it apart.
     */
    public ScriptFormula() {
        super();
    }
}
