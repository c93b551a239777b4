package com.fr.stable.script;

import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;

/**
 * What a name space or a formula holder may ask of a calculator.
 */
public interface CalculatorProvider {

    Object eval(String statement) throws UtilEvalError;

    Object evalValue(String statement) throws UtilEvalError;

    Object evalValue(Node node) throws UtilEvalError;

    /**
     * Rewrites the statement of the cell cr through the ExTool set on this calculator and returns
     * the text to evaluate.
     */
    String exStatement(ColumnRow cr, String statement);

    /**
     * ColumnRowRange reads a null result as Primitive.NULL.
     */
    Object resolveVariable(Object var);

    /**
     * Keys may be CalculatorKey objects, which have no equals of their own, e.g. ExTool.TAG.
     */
    Object getAttribute(Object key);

    void setAttribute(Object key, Object value);

    void removeAttribute(Object key);

    /**
     * The cell whose statement is being rewritten; ExTool records relations under it.
     */
    ColumnRow getCurrentFromColumnRow();
}
