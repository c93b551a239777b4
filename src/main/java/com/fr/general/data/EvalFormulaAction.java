package com.fr.general.data;

/**
 * How a highlight action treats its value: EVAL_STRING calculates a text that is a formula
 * ("=...").
 */
public enum EvalFormulaAction {
    /**
     * This is the only constant, so values() has one element and its ordinal is 0.
     */
    EVAL_STRING
}
