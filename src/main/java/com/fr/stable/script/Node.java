package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

import java.util.List;

/**
 * A node of a parsed formula.
 */
public interface Node {

    /**
     * Evaluates this node with the given calculator.
     */
    Object eval(CalculatorProvider calculator) throws UtilEvalError;

    /**
     * Collects into the list every SheetIntervalLiteral below this node.
     */
    void trav4HuntSIL(List list);

    /**
     * Collects into the list every ColumnRowRange below this node.
     */
    void trav4HuntCRR(List list);

    /**
     * The formula text of this node, with the column/row ranges written through the given tool.
     */
    String exString(CalculatorProvider calculator);
}
