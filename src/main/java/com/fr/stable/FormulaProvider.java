package com.fr.stable;

import com.fr.stable.script.CalculatorProvider;

/**
 * A formula: its text ("=" followed by the expression) and the result of its last calculation.
 */
public interface FormulaProvider {

    /**
     * The formula text with its leading '='.
     */
    String getContent();

    /**
     * Takes the text with its leading '=', as getContent gives it.
     */
    void setContent(String content);

    /**
     * The formula text without its leading '='.
     */
    String getPureContent();

    /**
     * The result kept by setResult; reading it calculates nothing.
     */
    Object getResult();

    void setResult(Object result);

    /**
     * Calculates the formula with the calculator.
     */
    Object evalValue(CalculatorProvider calculator) throws UtilEvalError;

    /**
     * The cells that the formula refers to (each cell of its ranges).
     */
    ColumnRow[] getRelatedColumnRows();
}
