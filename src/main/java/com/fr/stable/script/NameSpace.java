package com.fr.stable.script;

/**
 * Resolves the names of a formula (parameters, cell ranges, ...) for a calculator.
 */
public interface NameSpace {

    /**
     * Returns the value of the variable, or null when this name space does not know it.
     *
     * @param var        a String name, a ColumnRowRange, a ColumnRow or another literal of the parser
     * @param calculator the calculator asking
     */
    Object getVariable(Object var, CalculatorProvider calculator);
}
